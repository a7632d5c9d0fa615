/*
 * Selects the overtime-type attendance items that fit both the given work period and the given
 * date type, and returns them under attendanceItems. execute reads workfor, rqlx and
 * attendanceItems from the params map set in the constructor. An item passes when its xmlx equals
 * the overtime type key, its zysd contains workfor or the all-time key, and its bddrqlx contains
 * rqlx.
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

public class WorkOvertimeItemCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(WorkOvertimeItemCmd.class);

    @Override
    public BizLogContext getLogContext() {
        return null;
    }


    public WorkOvertimeItemCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String workfor = Util.null2String(params.get("workfor"));
        String rqlx = Util.null2String(params.get("rqlx"));
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        Map<String, Object> resultMap = new HashMap<>();
        attendanceItems = attendanceItems.stream().filter(e -> {
            String xmlx = Util.null2String(e.get("xmlx"));
            String zysd = Util.null2String(e.get("zysd"));
            // bddrqlx is checked by substring, like zysd, but it has no all-time fallback. An item
            // passes the date check only when bddrqlx contains rqlx, and an empty rqlx lets every
            // item pass that check.
            String bddrqlx = Util.null2String(e.get("bddrqlx"));
            if (AttendanceItemTypeEnum.WORK_OVERTIME.getKey().equals(xmlx)
                    && (zysd.contains(workfor) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()))
                    && bddrqlx.contains(rqlx)) {
                return true;
            }
            return false;
        }).collect(Collectors.toList());

        log.info("WorkOvertimeItemCmd attendanceItems : [{}]", attendanceItems);
        resultMap.put("attendanceItems", attendanceItems);
        return resultMap;
    }
}
