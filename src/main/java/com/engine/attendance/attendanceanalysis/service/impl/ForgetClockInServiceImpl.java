/*
 * Handles the whole-day missing-punch case by returning a new one-element list that holds the
 * system missing-clock-in item. It reads no data, so every call returns the same content.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.service.ForgetClockInService;
import com.engine.attendance.enums.SystemItemEnum;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public class ForgetClockInServiceImpl extends Service implements ForgetClockInService {

    @Override
    public List<Map<String, Object>> forgetClockInAllDays() {
        //全天漏打卡，记系统项目“漏打卡”
        Map<String, Object> itemMap = Maps.newHashMap();
        itemMap.put("item", SystemItemEnum.MISSING_CLOCK_IN.getKey());
        // No duration is measured for this item, so the field is present but empty.
        itemMap.put("itemduration", "");
        return Lists.newArrayList(itemMap);
    }
}
