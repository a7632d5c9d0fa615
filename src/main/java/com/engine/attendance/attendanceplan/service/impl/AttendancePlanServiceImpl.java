/*
 * Collects a person's attendance items. CommonUtil.getDataIds returns the ids of the
 * uf_jcl_kq_kqfa plans that apply to the resource between startDate and endDate. One query then
 * reads the distinct items linked through those plans' detail rows.
 */
package com.engine.attendance.attendanceplan.service.impl;

import com.engine.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import weaver.general.Util;

public class AttendancePlanServiceImpl extends Service implements AttendancePlanService {

    @Override
    public Map<String, Object> getAttendanceItemsByPerson(Map<String, Object> params) {
        String resourceId = Util.null2String(params.get("resourceId"));
        String modeId = Utils.getFormmodeIdMap().get("uf_jcl_kq_kqfa");
        //适用于该人员的考勤方案
        Set<String> planIds = CommonUtil.getDataIds(resourceId, modeId, Util.null2String(params.get("startDate")), Util.null2String(params.get("endDate")));
        List<Map<String, Object>> attendanceItems = Lists.newArrayList();
        // With no plans, no query runs and data is an empty list.
        if (planIds.size() > 0) {
            // There is one placeholder per plan id. The item id is also returned under `key`,
            // quoted with backticks because KEY is reserved in MySQL-style SQL, and ordering by id
            // keeps the list stable.
            String sql = "select distinct b.id `key`,b.* from uf_jcl_kq_kqfa_dt1 a join uf_jcl_kq_kqxm b on a.kqxm=b.id where a.mainid in (" +
                    String.join(",", Collections.nCopies(planIds.size(), "?")) + ") order by b.id";
            attendanceItems = DbTools.getSqlToList(sql, planIds.toArray());
        }
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("data", attendanceItems);
        return resultMap;
    }
}
