/*
 * Finds the data ids of a form that apply to one person, by matching the applicable-organization
 * rows set to that person, their department or their subcompany, and checks whether two
 * separator-delimited lists share an item. getDataIds builds its SQL step by step, adding each
 * optional date condition together with its bind parameter, then runs it through
 * DbTools.getSqlToList.
 */
package com.engine.common.util;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import weaver.general.Util;

public class CommonUtil {

    /**
     * 建模表单 modeId 中适用于该人员的数据id：适用组织（uf_jcl_kq_syzz）设为本人、本人部门或本人分部，
     * 且有效期与 startDate~endDate 相交（日期为空则不限）
     */
    public static Set<String> getDataIds(String resourceId, String modeId, String startDate, String endDate) {
        //dxlx：0 人员，1 部门，2 分部
        String sql = "select distinct a.dataid from uf_jcl_kq_syzz a join hrmresource h on h.id=? where a.modeid=? " +
                "and ((a.dxlx='0' and a.dx=h.id) or (a.dxlx='1' and a.dx=h.departmentid) or (a.dxlx='2' and a.dx=h.subcompanyid1))";
        // Parameter order must follow placeholder order: resourceId binds h.id and modeId binds
        // a.modeid, and any date values are appended after them.
        List<Object> params = Lists.newArrayList(resourceId, modeId);
        if (!"".equals(Util.null2String(startDate))) {
            // A row is dropped only when its end date falls before startDate, and a blank end date
            // counts as open-ended.
            sql += " and (a.jsrq is null or a.jsrq='' or a.jsrq>=?)";
            params.add(startDate);
        }
        if (!"".equals(Util.null2String(endDate))) {
            sql += " and (a.ksrq is null or a.ksrq='' or a.ksrq<=?)";
            params.add(endDate);
        }
        // The LinkedHashSet keeps the query's dataid order.
        return DbTools.getSqlToList(sql + " order by a.dataid", params.toArray()).stream()
                .map(e -> Util.null2String(e.get("dataid"))).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * a 按 separator 分开的各项中是否含有 b 的任一项
     */
    public static boolean ifContainStr(String a, String b, String separator) {
        // split treats separator as a regular expression and drops trailing empty items; for
        // example a "1,2,3", b "3,4" and "," give true.
        List<String> parts = Arrays.asList(a.split(separator));
        return Arrays.stream(b.split(separator)).anyMatch(parts::contains);
    }
}
