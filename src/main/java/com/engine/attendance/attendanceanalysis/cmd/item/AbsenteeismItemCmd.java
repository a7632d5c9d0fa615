/*
 * Selects, from the caller's attendance item list, the absenteeism items that fit a given work
 * period and duration, and returns them under attendanceItems. execute reads workfor, time and
 * attendanceItems from the params map stored by the constructor, so attendanceItems must be
 * present. An item passes when its xmlx is the absenteeism type key, its zysd contains workfor or
 * the all-time key, and either time falls in its duration range or the item has no range.
 */
package com.engine.attendance.attendanceanalysis.cmd.item;

import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class AbsenteeismItemCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(AbsenteeismItemCmd.class);

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    public AbsenteeismItemCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String workfor = Util.null2String(params.get("workfor"));
        int time = Util.null2String(params.get("time")).equals("") ? 0 : Util.getIntValue(Util.null2String(params.get("time")));
        Map<String, Object> resultMap = new HashMap<>();
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        attendanceItems = attendanceItems.stream().filter(e -> {
            String xmlx = Util.null2String(e.get("xmlx"));
            // If workfor is empty, zysd.contains(workfor) is always true, so every absenteeism
            // item passes the period check.
            String zysd = Util.null2String(e.get("zysd"));
            int zxhsl = Util.null2String(e.get("zxhsl")).equals("") ? 0 : Util.getIntValue(Util.null2String(e.get("zxhsl")));
            int zdhsl = Util.null2String(e.get("zdhsl")).equals("") ? 0 : Util.getIntValue(Util.null2String(e.get("zdhsl")));
            //工作时长在最小和最大之间 且考勤项目类型为旷工
            if (AttendanceItemTypeEnum.ABSENTEESIM.getKey().equals(xmlx)
                    && (zysd.contains(workfor) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()))
                    && time > zxhsl && time <= zdhsl) {
                // The range is half-open: with zxhsl 0 and zdhsl 30, a time of 30 matches but a
                // time of 0 does not.
                return true;
            } else if (AttendanceItemTypeEnum.ABSENTEESIM.getKey().equals(xmlx)
                    && (zysd.contains(workfor) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()))
                    && zxhsl == 0 && zdhsl == 0) {
                // Empty bounds were read as 0, so an item with neither bound set matches any time,
                // even 0.
                return true;
            }
            return false;
        }).collect(Collectors.toList());

        log.info("absenteeismCmd attendanceItems : [{}]", attendanceItems);
        resultMap.put("attendanceItems", attendanceItems);
        return resultMap;
    }
}
