/*
 * Service contract with one method that takes a parameter map and answers with a result map.
 */
package com.engine.attendance.component.persongroup.service;

import java.util.Map;

public interface SchedulingResultsService {

    /**
     * 排班结果：{"data": 排班对象在日期范围内每天的排班}
     */
    Map<String, Object> queryDataTable(Map<String, Object> params);
}
