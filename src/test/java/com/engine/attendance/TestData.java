/*
 * Shared fixture for the integration tests. reset re-runs schema.sql one statement at a time, then
 * seeds the forms, the departments, person 5, attendance plan 1 with items 10 to 14, and classes 1
 * and 2. schedule, clockIn and insert add per-test rows. Every write goes through insert, which
 * binds the values as parameters and joins the table and column names into the SQL text.
 */
package com.engine.attendance;

import com.engine.common.util.DbTools;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;

/**
 * 测试数据：重建测试库的表并写入公共的组织、考勤项目、方案和班次
 */
public class TestData {

    public static final String USER = "5";

    public static void reset() {
        // getResourceAsStream gives null when schema.sql is missing from the test classpath, and
        // the Scanner constructor then throws.
        InputStream in = TestData.class.getClassLoader().getResourceAsStream("schema.sql");
        String schema = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        // The text is split at a semicolon followed by optional whitespace and a newline, so a
        // semicolon inside a line stays in its statement. Pieces that hold only -- comment lines
        // or blanks are skipped.
        for (String sql : schema.split(";\\s*\\n")) {
            if (!sql.replaceAll("(?m)^--.*$", "").trim().isEmpty()) {
                DbTools.update(sql);
            }
        }
        //建模表单：1 考勤结果，2 考勤方案，3 考勤周期名称
        insert("workflow_bill", "id,tablename", -1, "uf_jcl_kq_cqjg");
        insert("workflow_bill", "id,tablename", -2, "uf_jcl_kq_kqfa");
        insert("workflow_bill", "id,tablename", -3, "uf_jcl_kq_kqzqmc");
        // Mode i points at form -i, so mode 2 resolves to uf_jcl_kq_kqfa and mode 3 to
        // uf_jcl_kq_kqzqmc.
        for (int i = 1; i <= 3; i++) {
            insert("modeinfo", "id,formid", i, -i);
        }
        //部门 1 > 2 > 3，人员 5 在部门 3
        insert("hrmdepartment", "id,supdepid", 1, 0);
        insert("hrmdepartment", "id,supdepid", 2, 1);
        insert("hrmdepartment", "id,supdepid", 3, 2);
        insert("hrmresource", "id,departmentid,subcompanyid1,jobtitle,status", 5, 3, 1, 7, 1);
        //考勤方案 1 通过部门 3 适用于人员 5
        insert("uf_jcl_kq_kqfa", "id", 1);
        insert("uf_jcl_kq_syzz", "modeid,dataid,dxlx,dx", 2, 1, "1", 3);
        // Items 10 to 14 are late arrival, early leave, absence, personal leave and extended
        // overtime, in that order. The tests assert these ids in the xm columns.
        insert("uf_jcl_kq_kqxm", "id,mc,xmlx,zysd,zxhsl,zdhsl,hsl,hsdw", 10, "迟到", "0", "0", 0, 60, 1, "0");
        insert("uf_jcl_kq_kqxm", "id,mc,xmlx,zysd,zxhsl,zdhsl,hsl,hsdw", 11, "早退", "1", "0", 0, 60, 1, "0");
        insert("uf_jcl_kq_kqxm", "id,mc,xmlx,zysd,zxhsl,zdhsl,hsl,hsdw", 12, "旷工", "2", "9", 0, 0, 1, "0");
        insert("uf_jcl_kq_kqxm", "id,mc,xmlx,zysd,hsl,hsdw,lgsbxydk,fgsbxydk", 13, "事假", "3", "9", 0.5, "1", "0", "0");
        insert("uf_jcl_kq_kqxm", "id,mc,xmlx,zysd,bddrqlx,hsl,hsdw,jbqsfzs,jbzdzjqye", 14, "延长加班", "4", "2", "0", 0.5, "1", 30, "1");
        // Every item is attached to plan 1, so the person's plan carries all five.
        for (int item = 10; item <= 14; item++) {
            insert("uf_jcl_kq_kqfa_dt1", "mainid,kqxm", 1, item);
        }
        //班次 1：09:00-18:00；班次 2：另有 18:00-20:00 延长加班
        for (int classId = 1; classId <= 2; classId++) {
            // Both classes share the 09:00-18:00 segment with 60-minute windows. An edsc of 8 is
            // what the half-day leave test halves to 4.
            insert("uf_jcl_kq_bcxx", "id,edsc,zgzsc,bcsdxx,sfdx,btgz", classId, 8, 9, "09:00-18:00", "0", "3");
            insert("uf_jcl_kq_bcxx_dt1", "mainid,bdlx,kssj,jssj,ksdk,jsdk,tqdkfzs,thdkfzs", classId, "0", "09:00", "18:00", "1", "1", 60, 60);
        }
        // This row is inserted after the loop, so only class 2 has the 18:00-20:00 segment.
        insert("uf_jcl_kq_bcxx_dt1", "mainid,bdlx,kssj,jssj,ksdk,jsdk,tqdkfzs,thdkfzs", 2, "2", "18:00", "20:00", "0", "1", 60, 60);
    }

    /**
     * 人员某天的排班
     */
    public static void schedule(String userId, String date, String classId) {
        // Each call adds another uf_pbjg row. Calling it twice for the same day duplicates the
        // schedule rather than replacing it.
        insert("uf_pbjg", "pblx,pbdx,bcrq,bcxx,pbgl,rqlx,sfxx", "0", userId, date, classId, "1", "0", "0");
    }

    /**
     * 人员的打卡记录
     */
    public static void clockIn(String userId, String date, String... times) {
        // Adds one hrmschedulesign row per time, all on the same date with isincom 1. Passing no
        // times adds nothing.
        for (String time : times) {
            insert("hrmschedulesign", "userid,signdate,signtime,isincom", userId, date, time, 1);
        }
    }

    public static void insert(String table, String columns, Object... values) {
        // One ? is added per value, so the column count and the value count must match or the
        // database rejects the insert.
        DbTools.update("insert into " + table + " (" + columns + ") values (" + String.join(",", Collections.nCopies(values.length, "?")) + ")", values);
    }
}
