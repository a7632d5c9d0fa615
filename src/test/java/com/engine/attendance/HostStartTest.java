/*
 * End-to-end tests that start EcologyHost's Jetty server, POST form bodies to its /api routes or
 * run a job through it, and check the rows or JSON that result. Each test resets the database
 * before the server starts and stops the server afterwards. The server is started on port 0, so
 * post reads the port the connector actually bound.
 */
package com.engine.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import weaver.host.EcologyHost;

/**
 * 各任务经宿主替身的启动方式运行：两个 Web 接口、流程提交校验、计划任务
 */
public class HostStartTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        server = EcologyHost.start("127.0.0.1", 0);
    }

    @After
    public void tearDown() throws Exception {
        // Releases the port and server threads before the next test starts its own server.
        server.stop();
    }

    private String post(String path, String body) throws Exception {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/api" + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // With form encoding, the body arrives as request parameters, not as a raw payload.
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next return the whole body as one token, and an empty body
            // gives "". getInputStream throws for an HTTP error status, so the 500 asserted later
            // has to arrive as a code field inside a successful response.
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    private int countResults() {
        return DbTools.getSqlToList("select id from uf_jcl_kq_cqjg").size();
    }

    /**
     * Two scheduled days are analysed: 03-02 keeps its 08:50 clock-in, and 03-03, with no records,
     * gets item 7. A second call whose userIds carries SQL text must answer with code 500 and
     * write nothing, so the row count stays at 2.
     */
    @Test
    public void attendanceAnalysisByHrmAndDateWritesEachDayAndRefusesBadIds() throws Exception {
        TestData.schedule(TestData.USER, "2026-03-02", "1");
        TestData.schedule(TestData.USER, "2026-03-03", "1");
        TestData.clockIn(TestData.USER, "2026-03-02", "08:50:00", "18:00:00");
        post("/attendance/attendanceanalysis/attendanceAnalysisByHrmAndDate", "userIds=5&startDate=2026-03-02&endDate=2026-03-03");
        assertEquals("08:50:00", DbTools.getSqlToMap("select j1 from uf_jcl_kq_cqjg where rq='2026-03-02'").get("j1"));
        assertEquals("7", DbTools.getSqlToMap("select xm1 from uf_jcl_kq_cqjg where rq='2026-03-03'").get("xm1"));

        // Form decoding turns + into spaces, so userIds arrives as 5) or (1=1. Its date, 03-04,
        // lies outside the first call's range, so any row it wrote would raise the count.
        String error = post("/attendance/attendanceanalysis/attendanceAnalysisByHrmAndDate", "userIds=5)+or+(1=1&startDate=2026-03-04&endDate=2026-03-04");
        assertEquals("500", new ObjectMapper().readTree(error).get("code").asText());
        assertEquals(2, countResults());
    }

    @Test
    public void getAnalysisDateAnswersEachPersonsRecords() throws Exception {
        TestData.clockIn(TestData.USER, "2026-03-02", "08:50:00", "18:00:00");
        TestData.insert("uf_jcl_kq_qjjl", "id,qjry,jqlx", 1, TestData.USER, 13);
        TestData.insert("uf_jcl_kq_qjjl_dt1", "mainid,ksrq,kssj,jsrq,jssj", 1, "2026-03-02", "09:00", "2026-03-02", "12:00");
        JsonNode data = new ObjectMapper().readTree(post("/attendance/attendanceanalysis/getAnalysisDate", "userIds=5&startDate=2026-03-01&endDate=2026-03-31")).get("data").get(0);
        assertEquals("5", data.get("userId").asText());
        assertEquals(2, data.get("data").get("signDate").size());
        assertEquals("事假", data.get("data").get("askforLeave").get(0).get("jqlx_name").asText());
    }

    @Test
    public void processSubmitCheckLocksAfterTheCycleOrSpecialDepartmentLockTime() throws Exception {
        //考勤周期 1 适用于人员 5：3 月上级部门 2 特殊锁定于 3-25，4 月 4-20 12:00 锁定，5 月已锁定
        TestData.insert("uf_jcl_kq_kqzqmc", "id", 1);
        TestData.insert("uf_jcl_kq_syzz", "modeid,dataid,dxlx,dx", 3, 1, "0", 5);
        TestData.insert("uf_jcl_kq_kqzq", "id,nd,mc,yf,zt,gzrq,gzsj", 1, 2026, "1", 3, "0", "2026-04-05", "12:00");
        TestData.insert("uf_jcl_kq_kqzq_dt1", "mainid,zt,tsbm,gzrq,gzsj", 1, "0", "2", "2026-03-25", "00:00");
        TestData.insert("uf_jcl_kq_kqzq", "id,nd,mc,yf,zt,gzrq,gzsj", 2, 2026, "1", 4, "0", "2026-04-20", "12:00");
        TestData.insert("uf_jcl_kq_kqzq", "id,nd,mc,yf,zt", 3, 2026, "1", 5, "1");
        // Every case submits at 10:00 on its date. 03-20 is before department 2's lock on 03-25
        // and 03-26 is after it; 04-20 at 10:00 is still before that day's 12:00 lock while 04-21
        // is past it; May's cycle has zt 1 and locks 05-10.
        String[][] cases = {{"2026-03-20", "0"}, {"2026-03-26", "1"}, {"2026-04-20", "0"}, {"2026-04-21", "1"}, {"2026-05-10", "1"}};
        for (String[] submit : cases) {
            String answer = post("/attendance/workflow/processSubmitCheck", "userId=5&submitDate=" + submit[0] + "+10:00");
            // The date is the assert message, so a failure names the case that failed.
            assertEquals(submit[0], submit[1], new ObjectMapper().readTree(answer).get("data").get("result").asText());
        }
    }

    @Test
    public void attendanceAnalysisJobWritesTheLastTwoDaysOfActivePersons() throws Exception {
        // Person 6 is added with status 5. The job then writes rows for person 5 on both of the
        // last two days, the older one first, and nothing for person 6.
        TestData.insert("hrmresource", "id,departmentid,subcompanyid1,status", 6, 3, 1, 5);
        EcologyHost.runJob("com.engine.attendance.attendanceanalysis.job.AttendanceAnalysisJob");
        String sql = "select rq from uf_jcl_kq_cqjg where ygid=? order by rq";
        assertEquals(DateUtil.getCurrentDateMinusDay(2), DbTools.getSqlToList(sql, "5").get(0).get("rq"));
        assertEquals(DateUtil.getCurrentDateMinusDay(1), DbTools.getSqlToList(sql, "5").get(1).get("rq"));
        assertTrue(DbTools.getSqlToList(sql, "6").isEmpty());
    }
}
