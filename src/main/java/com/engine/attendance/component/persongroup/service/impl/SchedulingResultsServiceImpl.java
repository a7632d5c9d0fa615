/*
 * Reads the daily schedule rows of one scheduling object from the table named in tableName,
 * filtered by pblx and pbdx. The rows are returned under data in date order.
 */
package com.engine.attendance.component.persongroup.service.impl;

import com.engine.attendance.component.persongroup.service.SchedulingResultsService;
import com.engine.common.util.DbTools;
import com.engine.core.impl.Service;
import com.google.common.collect.Maps;

import java.util.Map;

import weaver.general.Util;

public class SchedulingResultsServiceImpl extends Service implements SchedulingResultsService {

    @Override
    public Map<String, Object> queryDataTable(Map<String, Object> params) {
        //分析需要范围内的每一天，不分页
        String sql = "select bcrq,bcxx,pbgl,rqlx,sfxx from " + Util.null2String(params.get("tableName")) +
                " where pblx=? and pbdx=? and bcrq>=? and bcrq<=? order by bcrq";
        Map<String, Object> resultMap = Maps.newHashMap();
        // Both date bounds are inclusive. Values bind in placeholder order: pblx, pbdx, startDate,
        // endDate.
        resultMap.put("data", DbTools.getSqlToList(sql, params.get("pblx"), params.get("pbdx"), params.get("startDate"), params.get("endDate")));
        return resultMap;
    }
}
