/*
 * Two POST endpoints that work from the same punch records, selected by a user id list from the
 * request and a date range. attendanceAnalysisByHrmAndDate loads each user's punches and
 * attendance items and scheduling data from the two services. It then hands them day by day to the
 * analysis wrapper, which stores its own results, and returns an empty success. getAnalysisDate
 * reads punch, leave, business trip, overtime plan and overtime result rows. It groups them by
 * user and returns one summary entry per requested id. Both endpoints run isValidIdList first,
 * because the id list is spliced into SQL text.
 */
package com.engine.attendance.attendanceanalysis.web;

import com.engine.attendance.attendanceanalysis.service.UtilService;
import com.engine.attendance.attendanceanalysis.service.impl.UtilServiceImpl;
import com.engine.attendance.attendanceanalysis.wrapper.AttendanceAnalysisWrapper;
import com.engine.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.attendance.attendanceplan.service.impl.AttendancePlanServiceImpl;
import com.engine.common.util.ApiReturnTools;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

@Path("/attendance/attendanceanalysis")
public class AttendanceanalysisAction {
    private static final Logger log = LoggerFactory.getLogger(AttendanceanalysisAction.class);
    /**
     * The three services are obtained once per action instance through ServiceUtil and shared by
     * every request that instance handles.
     */
    private AttendancePlanService basicsetService = ServiceUtil.getService(AttendancePlanServiceImpl.class);
    private UtilService utilService = ServiceUtil.getService(UtilServiceImpl.class);
    private AttendanceAnalysisWrapper attendanceAnalysisService = ServiceUtil.getService(AttendanceAnalysisWrapper.class);
    
    @POST
    @Path("/attendanceAnalysisByHrmAndDate")
    @Produces({"text/plain"})
    public String getSchedulingData(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            String startDate = Util.null2String(paramMap.get("startDate"));
            // Punches are read from one day before startDate to one day after endDate, so each
            // per-day analysis also receives the records of the neighbouring days.
            String startBeforeDate = DateUtil.beforeDay(startDate, 1);
            String endDate = Util.null2String(paramMap.get("endDate"));
            String endAfterDate = DateUtil.AfterDay(endDate, 1);
            String userIds = Util.null2String(paramMap.get("userIds"));
            // userIds is put into the SQL text, so only a plain list of numeric ids is accepted
            if (!isValidIdList(userIds)) {
                return ApiReturnTools.error("500", "saveApplicableOrganization error");
            }
            // The date loop below runs i from 0 to this value inclusive; if it returns 2, three
            // dates are analysed.
            int betweenDays = DateUtil.getBetWeenDays(startDate, endDate);
            
            //查询打卡记录
            String sql = "select id,userid,signdate,signtime from hrmschedulesign where isincom=1 and userid in (" + userIds + 
                         ") and  signdate >= ? and signdate <= ?";
            // Only the two dates are bound as parameters; the ids are already in the SQL text
            // after validation.
            List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, startBeforeDate, endAfterDate);
            //人员多条打卡数据
            Map<String, List<Map<String, Object>>> collect = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("userid"))));
            
            // 循环每个人员进行分析
            for(String userId : userIds.replaceAll("\\s", "").split(",")) {
                
                //1、获取出勤项
                Map<String,Object> param = Maps.newHashMap();
                // Empty start and end dates are passed to the plan service, with only the person
                // set.
                param.put("startDate", "");
                param.put("endDate", "");
                param.put("resourceId", userId);
                
                Map<String, Object> dataMap = basicsetService.getAttendanceItemsByPerson(param);
                // The plan service's result is expected to hold a list of item maps under "data";
                // the same list is reused for scheduling and for every date of this user.
                List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) dataMap.get("data");
                
                //2、获取排班信息
                Map<String,Object> classesParamMap = Maps.newHashMap();
                // These table and filter values are passed to the scheduling lookup as they stand,
                // over the same widened date window as the punch query.
                classesParamMap.put("tableName", "uf_pbjg");
                classesParamMap.put("startDate", startBeforeDate); 
                classesParamMap.put("endDate", endAfterDate);
                classesParamMap.put("pblx", "0");
                classesParamMap.put("pbdx", userId);
                classesParamMap.put("current", "1");
                classesParamMap.put("pageSize", 10);
                classesParamMap.put("recurrence", 1);
                classesParamMap.put("attendanceItems", attendanceItems);
                
                // Scheduling is fetched once per user and shared by all of that user's dates.
                Map<String, Object> schedulMap = utilService.getSchedulingInFormation(classesParamMap);
                
                //循环每个日期进行分析
                for (int i = 0; i <= betweenDays; i++) {
                    String date = DateUtil.AfterDay(startDate, i);
                    
                    
                    // Each call gets the user's full widened punch list, possibly null, and picks
                    // what it needs for the given date.
                    attendanceAnalysisService.attendanceAnalysisForApi(userId,date, collect.get(userId), attendanceItems, schedulMap);
                }
            }
            return ApiReturnTools.success(null);
        } catch (Exception e) {
            // Any failure for any user aborts the remaining users and returns the same error
            // response.
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "saveApplicableOrganization error");
        }
    }
    
    @POST
    @Path("/getAnalysisDate")
    @Produces({"text/plain"})
    public String getAnalysisDate(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            String startDate = Util.null2String(paramMap.get("startDate"));
            String endDate = Util.null2String(paramMap.get("endDate"));
            String userIds = Util.null2String(paramMap.get("userIds")); 
            // userIds is put into the SQL text, so only a plain list of numeric ids is accepted
            if (!isValidIdList(userIds)) {
                return ApiReturnTools.error("500", "saveApplicableOrganization error");
            }
            
            //查询打卡记录
            String sql = "select id,userid,signdate,signtime from hrmschedulesign where isincom=1 and userid in (" + userIds + 
                         ") and  signdate >= ? and signdate <= ? order by signdate,signtime";
            // Rows are ordered by date then time, so each user's grouped list keeps that order.
            List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, startDate, endDate);
            //人员多条打卡数据
            Map<String, List<Map<String, Object>>> collect = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("userid"))));
            
            //查询出勤项
            sql = "select id,mc from uf_jcl_kq_kqxm";
            List<Map<String, Object>> items = DbTools.getSqlToList(sql);
            //转为Map【id，mc】
            Map<String, String> itemMap = items.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")), e -> Util.null2String(e.get("mc"))));
            
            //查询请假记录
            sql = "select a.qjry,a.jqlx,a.cxjqj,b.ksrq,b.kssj,b.jsrq,b.jssj,b.qjsc,b.qtj,b.btj from uf_jcl_kq_qjjl a left join uf_jcl_kq_qjjl_dt1 b on a.id = b.mainid where a.qjry in (" + userIds + ") and b.ksrq>=? and b.ksrq<=? and (b.cxqj=0 or b.cxqj is null) order by b.ksrq,b.kssj";
            // Only detail rows starting within the range and not marked cancelled are read.
            List<Map<String, Object>> askforLeaveList = DbTools.getSqlToList(sql, startDate, endDate);
            for (Map<String, Object> map : askforLeaveList) {
                // Adds the readable item name next to the leave type id; an unknown id gives null.
                map.put("jqlx_name", itemMap.get(map.get("jqlx")));
            }
            Map<String, List<Map<String, Object>>> askforLeavecollect = askforLeaveList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("qjry"))));
            
            //查询出差记录
            sql = "select b.ccr,a.cclx,a.ccsd,b.ksrq,b.jsrq,b.kssj,b.jssj,b.ccsc,b.qtcc,b.btcc,b.cxcc from uf_jcl_kq_ccjl a left join uf_jcl_kq_ccjl_dt1 b on a.id = b.mainid where b.ccr in (" + userIds + ") and b.ksrq>=? and b.ksrq<=? and (b.cxcc=0 or b.cxcc is null) order by b.ksrq,b.kssj";
            // Business trip rows are filtered by traveller and start date, and cancelled rows are
            // left out.
            List<Map<String, Object>> evectionList = DbTools.getSqlToList(sql, startDate, endDate);
            for (Map<String, Object> map : evectionList) {
                map.put("cclx_name", itemMap.get(map.get("cclx")));
            }
            Map<String, List<Map<String, Object>>> evectioncollect = evectionList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("ccr"))));
            
            //查询加班单
            sql = "select b.jbry,b.ksrq,b.kssj,a.jblx,b.jsrq,b.jssj,b.jbsc from uf_jcl_kq_jbjh a "
                    + "left join uf_jcl_kq_jbjh_dt1 b on a.id=b.mainid where b.jbry in (" + userIds 
                    + ") and b.ksrq>=? and b.ksrq<=? and (b.jbcx=0 or b.jbcx is null) order by b.ksrq,b.kssj";
            // Overtime plan rows are filtered by the person on the detail row, and cancelled rows
            // are left out.
            List<Map<String, Object>> overPlanDataList = DbTools.getSqlToList(sql, startDate, endDate);
            for (Map<String, Object> map : overPlanDataList) {
                map.put("jblx_name", itemMap.get(map.get("jblx")));
            }
            Map<String, List<Map<String, Object>>> overPlancollect = overPlanDataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("jbry"))));
            
            //查询加班结果
            sql = "select szjg,jbry,sjksrq,jbjgly,sjjsrq,sjkssj,sjjssj,sjjbsc,jblx,zt from uf_jcl_kq_jbjg where jbry in ("
                    + userIds + ") and sjksrq>=? and sjjsrq<=? order by sjksrq,sjkssj";
            // Overtime results need both their start on or after startDate and their end on or
            // before endDate, so a result crossing either boundary is left out.
            List<Map<String, Object>> overPlanResultList = DbTools.getSqlToList(sql, startDate, endDate);
            for (Map<String, Object> map : overPlanResultList) {
                map.put("jblx_name", itemMap.get(map.get("jblx")));
            }
            Map<String, List<Map<String, Object>>> overResultcollect = overPlanResultList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("jbry"))));
            
            // 循环每个人员进行汇总
            List<Map<String, Object>> resultList = Lists.newArrayList();
            // Every requested id gets an entry, even one with no records at all.
            for(String userId : userIds.replaceAll("\\s", "").split(",")) {
                Map<String, Object> map = Maps.newHashMap();
                // A category with no rows for this user is stored as null rather than an empty
                // list.
                Map<String, List<Map<String, Object>>> dataMap = Maps.newHashMap();
                dataMap.put("signDate", collect.get(userId));
                dataMap.put("askforLeave", askforLeavecollect.get(userId));
                dataMap.put("evection", evectioncollect.get(userId));
                dataMap.put("overPlan", overPlancollect.get(userId));
                dataMap.put("overResult", overResultcollect.get(userId));
                map.put("userId", userId);
                map.put("data", dataMap);
                resultList.add(map);
            }
            // The result list follows the order of the ids in the request.
            return ApiReturnTools.success(resultList);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "saveApplicableOrganization error");
        }
    }

    // A comma separated list of integer ids, nothing else
    private static boolean isValidIdList(String ids) {
        // Accepts integers, optionally negative, separated by commas with optional spaces: "12,
        // 34" passes, while "12,,34", "12;34" and an empty string are rejected.
        return ids != null && ids.matches("\\s*-?\\d+\\s*(,\\s*-?\\d+\\s*)*");
    }
}
