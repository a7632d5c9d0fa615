/*
 * Declares the lookup of attendance items from the plans that apply to one person.
 */
package com.engine.attendance.attendanceplan.service;

import java.util.Map;

public interface AttendancePlanService {

    /**
     * 适用于该人员的考勤方案中的考勤项目：{"data": 考勤项目}
     */
    Map<String, Object> getAttendanceItemsByPerson(Map<String, Object> params);
}
