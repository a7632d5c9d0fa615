/*
 * Wraps RecordSet for parameterized queries and updates. Each query uses a new RecordSet and
 * copies every row into a map keyed by the lower-case column name, so callers can read keys like
 * "dataid" whatever case the database reports. getSqlToMap builds on getSqlToList, and update can
 * reuse a RecordSet that the caller supplies.
 */
package com.engine.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import weaver.conn.RecordSet;

/**
 * 数据库工具：带参数的查询和更新
 */
public class DbTools {

    /**
     * 查询，每行转为 Map（小写列名 -> 字符串值，NULL 为 ""）
     */
    public static List<Map<String, Object>> getSqlToList(String sql, Object... params) {
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql, params);
        List<Map<String, Object>> list = Lists.newArrayList();
        while (rs.next()) {
            Map<String, Object> row = Maps.newHashMap();
            for (String column : rs.getColumnName()) {
                // Lower-casing the keys is what lets callers use fixed lower-case names with get.
                row.put(column.toLowerCase(), rs.getString(column));
            }
            list.add(row);
        }
        return list;
    }

    /**
     * 查询第一行，没有数据返回空 Map
     */
    public static Map<String, Object> getSqlToMap(String sql, Object... params) {
        List<Map<String, Object>> list = getSqlToList(sql, params);
        // An empty, mutable map is returned instead of null, so callers can call get without a
        // null check.
        return list.isEmpty() ? new HashMap<>() : list.get(0);
    }

    public static boolean update(String sql, Object... params) {
        return update(new RecordSet(), sql, params);
    }

    /**
     * The result is whatever executeUpdate reports, and passing in a RecordSet lets several
     * statements share one.
     */
    public static boolean update(RecordSet rs, String sql, Object... params) {
        return rs.executeUpdate(sql, params);
    }
}
