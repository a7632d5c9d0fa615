package weaver.host;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

import weaver.conn.RecordSet;
import weaver.interfaces.schedule.BaseCronJob;

/**
 * e-cology 宿主的替身启动类。
 * 无参数：在 host.address:host.port（weaver.properties 或系统属性）的 /api 下提供本模块的 Web 接口；
 * 参数为计划任务类名：像宿主的计划任务调度一样执行该任务一次。
 */
public class EcologyHost {

    /**
     * 表单参数已先读出，Jersey 对此的提示不再输出
     */
    private static final Logger WEB_COMPONENT_LOG = Logger.getLogger("org.glassfish.jersey.servlet.WebComponent");

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            runJob(args[0]);
            return;
        }
        Server server = start(RecordSet.getSetting("host.address"), Integer.parseInt(RecordSet.getSetting("host.port")));
        server.join();
    }

    /**
     * 执行计划任务一次
     */
    public static void runJob(String className) throws Exception {
        ((BaseCronJob) Class.forName(className).newInstance()).execute();
    }

    /**
     * 启动 Web 服务，/api 下挂载 com.engine 包中带 @Path 的接口类；port 为 0 时取空闲端口
     */
    public static Server start(String address, int port) throws Exception {
        WEB_COMPONENT_LOG.setLevel(Level.SEVERE);
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost(address);
        connector.setPort(port);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        ServletContainer container = new ServletContainer(new ResourceConfig().packages("com.engine")) {
            @Override
            public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                //先读出表单参数，接口再经 ParamUtil 取得
                request.getParameterMap();
                super.service(request, response);
            }
        };
        context.addServlet(new ServletHolder(container), "/api/*");
        server.setHandler(context);
        server.start();
        return server;
    }
}
