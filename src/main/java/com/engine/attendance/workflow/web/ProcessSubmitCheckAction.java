/*
 * Exposes a POST endpoint at /attendance/workflow/processSubmitCheck. It copies the request
 * parameters into a map, passes the map to the submit-check service and returns the result inside
 * the success JSON envelope. The service is obtained once per action object through ServiceUtil.
 */
package com.engine.attendance.workflow.web;

import com.engine.attendance.workflow.service.ProcessSubmitCheckService;
import com.engine.attendance.workflow.service.impl.ProcessSubmitCheckServiceImpl;
import com.engine.common.util.ApiReturnTools;
import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/attendance/workflow")
public class ProcessSubmitCheckAction {
    private static final Logger log = LoggerFactory.getLogger(ProcessSubmitCheckAction.class);
    private ProcessSubmitCheckService processSubmitCheckService = ServiceUtil.getService(ProcessSubmitCheckServiceImpl.class);

    /**
     * 流程提交校验，参数 userId、submitDate
     */
    @POST
    @Path("/processSubmitCheck")
    @Produces({"text/plain"})
    public String processSubmitCheck(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            return ApiReturnTools.success(processSubmitCheckService.processSubmitCheck(paramMap));
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "processSubmitCheck error");
        }
    }
}
