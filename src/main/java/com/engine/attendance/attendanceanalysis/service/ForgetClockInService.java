/*
 * Declares the item lookup used when a day that needs punches has none at all.
 */
package com.engine.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

public interface ForgetClockInService {

    /**
     * 需要打卡而全天没有打卡记录时记录的考勤项目
     */
    List<Map<String, Object>> forgetClockInAllDays();
}
