/*
 * Runs as a scheduled job that feeds each employee's recent sign-in records and attendance items
 * into the attendance analysis wrapper. execute loads the ids of resources whose status is 0 to 3.
 * It then loads the hrmschedulesign rows with isincom 1, dated from three days before today to one
 * day before today, and groups them by userid. For each employee it asks the attendance plan
 * service for that person's attendance items, then passes the id, that person's sign rows and the
 * items to attendanceAnalysis, one employee at a time.
 */
package com.engine.attendance.attendanceanalysis.job;

import com.engine.attendance.attendanceanalysis.wrapper.AttendanceAnalysisWrapper;
import com.engine.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.attendance.attendanceplan.service.impl.AttendancePlanServiceImpl;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.interfaces.schedule.BaseCronJob;

public class AttendanceAnalysisJob extends BaseCronJob {

    private static final Logger log = LoggerFactory.getLogger(AttendanceAnalysisJob.class);

    /**
     * Both services are fetched when the job object is created and are reused for each run.
     */
    private AttendancePlanService basicsetService = ServiceUtil.getService(AttendancePlanServiceImpl.class);

    private AttendanceAnalysisWrapper attendanceAnalysisService = ServiceUtil.getService(AttendanceAnalysisWrapper.class);

    @Override
    public void execute() {

        log.info("********AttendanceAnalysisJob  start********");
        String queryUserSql = "select id from hrmresource where  (status = 0 or status = 1 or status = 2 or status = 3)  and status != 10";
        List<Map<String, Object>> userList = DbTools.getSqlToList(queryUserSql);
        String beforeThreeDayDate = DateUtil.getCurrentDateMinusDay(3);
        String beforeOneDayDate = DateUtil.getCurrentDateMinusDay(1);
        String sql = "select id,userid,signdate,signtime from hrmschedulesign where isincom=1 and signdate >= ? and signdate <= ?";
        // The two dates are bound as parameters, and both ends of the range are inclusive.
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, beforeThreeDayDate, beforeOneDayDate);
        Map<String, List<Map<String, Object>>> collect = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("userid"))));
        for (Map<String, Object> userMap : userList) {
            String userId = Util.null2String(userMap.get("id"));
            Map<String, Object> paramMap = Maps.newHashMap();
            paramMap.put("startDate", "");
            paramMap.put("endDate", "");
            paramMap.put("resourceId", userId);
            Map<String, Object> dataMap = basicsetService.getAttendanceItemsByPerson(paramMap);
            List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) dataMap.get("data");
            // An employee with no sign rows in the window gets null from the map rather than an
            // empty list.
            attendanceAnalysisService.attendanceAnalysis(userId, collect.get(userMap.get("id")), attendanceItems);
        }

        log.info("********AttendanceAnalysisJob  end********");
    }
}
