/*
 * Declares helper operations of the attendance analysis. Every input and output is a loosely typed
 * map or list of maps keyed by field name, except computeAttendanceDuration, which returns a plain
 * number, and recordItem, which returns nothing.
 */
package com.engine.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

public interface UtilService {

    Map<String, Object> getSchedulingInFormation(Map<String, Object> params);

    List<Map<String, Object>> getClockInTime(Map<String, Object> params);

    void recordItem(Map<String, Object> params);

    Map<String, Object> getNeedRecordClockInTime(List<Map<String, Map<String, Object>>> clcokInTimeData);

    List<Map<String, Map<String, Object>>> getClockInPointCmd(Map<String, Object> params);

    double computeAttendanceDuration(Map<String, Object> params);
}
