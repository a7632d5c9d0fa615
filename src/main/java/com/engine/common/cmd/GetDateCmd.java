/*
 * Loads the date and date type of every stored day for one calendar and year, ordered by date, and
 * returns them under data.
 */
package com.engine.common.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DbTools;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * 日历中某年各日期的日期类型
 */
public class GetDateCmd extends AbstractCommonCommand<Map<String, Object>> {

    public GetDateCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        //glpb：排班关联的日历
        String sql = "select rq,rqlx from uf_jcl_kq_rlxx where rlmc=? and nd=? order by rq";
        Map<String, Object> resultMap = Maps.newHashMap();
        // glpb binds to rlmc and nd binds to the year column, in that order.
        resultMap.put("data", DbTools.getSqlToList(sql, params.get("glpb"), params.get("nd")));
        return resultMap;
    }
}
