/*
 * Records an attendance item on one employee's daily analysis row in uf_jcl_kq_cqjg, keyed by ygid
 * and rq. execute reads the day's row first. Without class info it hands off to noScheduling,
 * which rewrites or creates the row as a no-schedule or rest day. Otherwise it puts the item into
 * the first free of eight xm/sc column pairs, or inserts a new row holding it in xm1. Every path
 * returns an empty map.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.SystemItemEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import weaver.conn.RecordSet;
import weaver.general.Util;

/**
 * 修改员工考勤分析结果
 */
public class UpdateAttendanceResultsCmd extends AbstractCommonCommand<Map<String, Object>> {
    @Override
    public BizLogContext getLogContext() {
        return null;
    }


    public UpdateAttendanceResultsCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String userId = Util.null2String(params.get("userId"));//员工id
        String date = Util.null2String(params.get("date"));//当前日期
        String item = Util.null2String(params.get("item"));//考勤项目
        // Unlike the other parameters, itemduration is not passed through Util.null2String, so an
        // absent value stays null when bound to the sc column.
        String itemduration = params.get("itemduration") == null ? null : params.get("itemduration").toString();//考勤时长
        String cqzt = params.get("cqzt") == null ? "0" : Util.null2String(params.get("cqzt"));//出勤状态
        String formmodeid = Util.null2String(params.get("modeId"));//自定义表单主表id
        Map<String, Object> resultMap = Maps.newHashMap();
        RecordSet rs = new RecordSet();
        List<Map<String, Object>> classInfo = (List<Map<String, Object>>) params.get("classInfo");
        //根据当前资源id和日期查询当天考勤分析结果
        String sql = "select ygid,rq,bc,xm1,xm2,xm3,xm4,xm5,xm6,xm7,xm8,j1,c1,j2,c2,j3,c3,j4,c4,j5,c5,j6,c6,j7,c7,j8,c8 from uf_jcl_kq_cqjg where ygid=? and rq=?";
        // This is read before the classInfo check because noScheduling also uses it to choose
        // between update and insert; only the first row is used.
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, userId, date);
        //没有班次信息
        if (params.get("classInfo")==null){
            noScheduling(params,rs,dataList);
            return resultMap;
        }
        if (dataList.size() > 0) {
            //找到第一个空的考勤项目列
            int index = 0, i = 0;
            // Scans xm1..xm8 for the first null or empty value. For example, with xm1 and xm2
            // filled and xm3 empty, i reaches 3 and index becomes 3. index stays 0 only if all
            // eight hold a value, and then the item is not written.
            while (index == 0 && i < 8) {
                i = i + 1;
                if (dataList.get(0).get("xm" + i) == null || "".equals(dataList.get(0).get("xm" + i))) {
                    index = i;
                    break;
                }
            }
            //八个考勤项目列都已有值
            if (index == 0) {
                return resultMap;
            }
            // Only the chosen slot's item and duration change; the other columns of the row keep
            // their values.
            sql = "update uf_jcl_kq_cqjg set xm" + index + "=?,sc" + index + "=? where ygid=? and rq=?";
            DbTools.update(rs, sql, item, itemduration, userId, date);
        } else {
            // With no row for the day, the organisation fields come from hrmresource and the shift
            // fields from the first classInfo entry. The employee must exist and classInfo must be
            // non-empty.
            sql = "select subcompanyid1,departmentid,jobtitle from hrmresource  where id=?";
            List<Map<String, Object>> userList = DbTools.getSqlToList(sql, userId);
            sql = "insert into uf_jcl_kq_cqjg (szjg,ygid,fbid,bm,zw,rq,bc,bcbdxx,cqzt,cqsc,xm1,sc1,sjzt,fxrq,formmodeid,modeuuid,modedatacreater,modedatacreatertype,modedatacreatedate,modedatacreatetime) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // szjg and fbid both get subcompanyid1, cqzt is fixed at 1 and cqsc at 0, and the item
            // lands in xm1/sc1. modedatacreatetime is the part of DateUtil.getCurrentTime() after
            // its first space.
            DbTools.update(rs, sql, userList.get(0).get("subcompanyid1"), userId, userList.get(0).get("subcompanyid1"), userList.get(0).get("departmentid"), userList.get(0).get("jobtitle"), date, classInfo.get(0).get("bcxx"), classInfo.get(0).get("bcsdxx"), 1, 0, item, itemduration, 1, DateUtil.getCurrentDate(), formmodeid, UUID.randomUUID().toString(), 1, 0, DateUtil.getCurrentDate(), DateUtil.getCurrentTime().split(" ")[1]);
        }
        return resultMap;
    }


    /**
     * A non-empty scheduleList makes its first entry supply rqlx and sfxx and sets cqzt to 0;
     * otherwise both keep the "NULL" marker and cqzt is 1. On a rest day, where sfxx equals the
     * checked key, every item, duration and j/c column is cleared. Any other day gets the
     * no-scheduling item in xm1, with the rest cleared.
     */
    public void noScheduling(Map<String, Object> params, RecordSet rs, List<Map<String, Object>> dataList) {
        //员工id
        String userId = Util.null2String(params.get("userId"));
        //当前日期
        String date = Util.null2String(params.get("date"));
        //自定义表单主表id
        String formmodeid = Util.null2String(params.get("modeId"));
        //排班集合，含日期类型和是否休息
        List<Map<String, Object>> scheduleList = params.get("scheduleList") == null ? Lists.newArrayList() : (List<Map<String, Object>>) params.get("scheduleList");
        String sql = "select subcompanyid1,departmentid,jobtitle from hrmresource  where id=?";
        //日期类型
        String rqlx = "NULL";
        //是否需要休息
        String sfxx = "NULL";
        //出勤状态
        String cqzt="1";
        List<Map<String, Object>> userList = DbTools.getSqlToList(sql, userId);

        if (scheduleList.size() > 0) {
            rqlx = Util.null2String(scheduleList.get(0).get("rqlx"));
            sfxx = Util.null2String(scheduleList.get(0).get("sfxx"));
            cqzt="0";
        }

        if (dataList.size() > 0) {
            List<Object> updateDatas = Lists.newArrayList();
            if (CheckBoxEnum.CHECKED.getKey().equals(sfxx)) {
                sql = "update uf_jcl_kq_cqjg set cqzt="+cqzt+",cqsc=0,sjzt=1,rqlx=" + columnValue(rqlx, updateDatas) + ",sfxx=" + columnValue(sfxx, updateDatas) + ",fxrq='" + DateUtil.getCurrentTime() + "',";
                // Clears all eight xm/sc/j/c groups and leaves a trailing comma, which the
                // substring below strips before the where clause.
                for (int i = 1; i < 9; i++) {
                    sql += "xm" + i + "=NULL,sc" + i + "=NULL," + "j" + i + "=NULL,c" + i + "=NULL,";
                }
                sql = sql.substring(0, sql.length() - 1) + " where ygid=? and rq=?";
                updateDatas.add(userId);
                updateDatas.add(date);
                DbTools.update(rs,sql, updateDatas.toArray());
            } else {
                // This is added before the columnValue calls because xm1=? is the first
                // placeholder. Bind values must follow the order of their ? marks, with userId and
                // date last for the where clause.
                updateDatas.add(SystemItemEnum.NO_SCHEDULING.getKey());
                sql = "update uf_jcl_kq_cqjg set xm1=?,sc1=NULL,j1=NULL,c1=NULL,cqzt="+cqzt+",cqsc=0,sjzt=1,rqlx=" + columnValue(rqlx, updateDatas) + ",sfxx=" + columnValue(sfxx, updateDatas) + ",fxrq='" + DateUtil.getCurrentTime() + "',";
                for (int i = 2; i < 9; i++) {
                    sql += "xm" + i + "=NULL,sc" + i + "=NULL," + "j" + i + "=NULL,c" + i + "=NULL,";
                }
                sql = sql.substring(0, sql.length() - 1) + " where ygid=? and rq=?";
                updateDatas.add(userId);
                updateDatas.add(date);
                DbTools.update(rs,sql, updateDatas.toArray());
            }
        } else {
            // A scheduled rest day stores no item, and a scheduled working day stores the
            // no-scheduling item in xm1. With no schedule, rqlx and sfxx are left out of the
            // column list.
            if (scheduleList.size() > 0) {
                if (CheckBoxEnum.CHECKED.getKey().equals(sfxx)) {
                    sql = "insert into uf_jcl_kq_cqjg (szjg,ygid,fbid,bm,zw,rq,cqzt,sjzt,fxrq,formmodeid,modeuuid,modedatacreater,modedatacreatertype,modedatacreatedate,modedatacreatetime,rqlx,sfxx) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                    DbTools.update(rs,sql, userList.get(0).get("subcompanyid1"), userId, userList.get(0).get("subcompanyid1"),
                            userList.get(0).get("departmentid"), userList.get(0).get("jobtitle"), date, cqzt, 1,
                            DateUtil.getCurrentTime(), formmodeid, UUID.randomUUID().toString(), 1, 0,
                            DateUtil.getCurrentDate(), DateUtil.getCurrentTime().split(" ")[1], rqlx, sfxx);
                } else {
                    sql = "insert into uf_jcl_kq_cqjg (szjg,ygid,fbid,bm,zw,rq,xm1,cqzt,sjzt,fxrq,formmodeid,modeuuid,modedatacreater,modedatacreatertype,modedatacreatedate,modedatacreatetime,rqlx,sfxx) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                    DbTools.update(rs,sql, userList.get(0).get("subcompanyid1"), userId, userList.get(0).get("subcompanyid1"),
                            userList.get(0).get("departmentid"), userList.get(0).get("jobtitle"), date, SystemItemEnum.NO_SCHEDULING.getKey(), cqzt, 1,
                            DateUtil.getCurrentTime(), formmodeid, UUID.randomUUID().toString(), 1, 0,
                            DateUtil.getCurrentDate(), DateUtil.getCurrentTime().split(" ")[1], rqlx, sfxx);
                }
            } else {
                sql = "insert into uf_jcl_kq_cqjg (szjg,ygid,fbid,bm,zw,rq,xm1,cqzt,sjzt,fxrq,formmodeid,modeuuid,modedatacreater,modedatacreatertype,modedatacreatedate,modedatacreatetime) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                DbTools.update(rs,sql, userList.get(0).get("subcompanyid1"), userId, userList.get(0).get("subcompanyid1"),
                        userList.get(0).get("departmentid"), userList.get(0).get("jobtitle"), date, SystemItemEnum.NO_SCHEDULING.getKey(), cqzt, 1,
                        DateUtil.getCurrentTime(), formmodeid, UUID.randomUUID().toString(), 1, 0,
                        DateUtil.getCurrentDate(), DateUtil.getCurrentTime().split(" ")[1]);
            }
        }

    }

    /**
     * Returns the literal NULL for the "NULL" marker and leaves values untouched. For any other
     * value it appends value to values and returns "?", so each call keeps the bind list aligned
     * with the placeholders already built.
     */
    private static String columnValue(String value, List<Object> values) {
        if ("NULL".equals(value)) {
            return "NULL";
        }
        values.add(value);
        return "?";
    }
}
