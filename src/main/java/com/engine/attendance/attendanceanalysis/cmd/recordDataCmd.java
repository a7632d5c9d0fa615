/*
 * Writes one employee's analysis result for a day into uf_jcl_kq_cqjg from generated attendance
 * records. It then moves that day's overtime and leave-balance rows onto the result. execute
 * updates the existing ygid/rq row or inserts one, building the column text and the bind list
 * together so their orders match. updateWorkOverTimeDate then runs in its own transaction after
 * either branch, and execute returns null.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.conn.RecordSetTrans;
import weaver.general.Util;

/**
 * 插入数据
 */
public class recordDataCmd extends AbstractCommonCommand<Map<String, Object>> {
    private static final Logger log = LoggerFactory.getLogger(recordDataCmd.class);

    public recordDataCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String userId = Util.null2String(params.get("userId"));//员工id
        String analysisDate = Util.null2String(params.get("analysisDate"));//考勤分析日期
        List<Map<String, Object>> recordDataList = (List<Map<String, Object>>) params.get("recordData");//根据日志生成考勤记录
        String rqlx = Util.null2String(params.get("rqlx"));//日期类型
        List<Map<String, Object>> classInfo = (List<Map<String, Object>>) params.get("classInfo");//班次信息
        Map<String, Object> recordDataTime = (Map<String, Object>) params.get("recordDataTime");//根据日志生成考勤记录时间范围
        String attendanceDuration = Util.null2String(params.get("attendanceDuration"));//出勤时长
        Map<String,String> formmodeIdMap=(Map<String,String> )params.get("formmodeIdMap");//自定义表单id
        // Only the form id for uf_jcl_kq_cqjg is taken from the map.
        String formmodeid= formmodeIdMap.get("uf_jcl_kq_cqjg");//自定义表单id
        String cqzt = Util.null2String(params.get("cqzt"));//出勤状态


        String sql = "select ygid,rq from uf_jcl_kq_cqjg where ygid=? and rq=?";
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, userId, analysisDate);
        if (dataList.size() > 0) {
            List<Object> updateDatas = Lists.newArrayList();
            // fxrq is written into the SQL as the current time; every other changed value is bound
            // in the order its ? appears.
            sql = "update uf_jcl_kq_cqjg set cqsc=?,cqzt=?,fxrq='"+DateUtil.getCurrentTime()+"',rqlx=?,";
            updateDatas.add(attendanceDuration);
            updateDatas.add(cqzt);
            updateDatas.add(rqlx);
            // Record i fills slot i+1. For example, two records whose second has an empty duration
            // produce xm1=?,sc1=?,xm2=?,sc2=NULL.
            for (int i = 0; i < recordDataList.size(); i++) {
                String item = Util.null2String(recordDataList.get(i).get("item"));
                String itemduration = Util.null2String(recordDataList.get(i).get("itemduration"));
                int index=i+1;
                sql += "xm"+index+"=?,";
                updateDatas.add(item);
                if (!"".equals(itemduration)) {
                    sql += "sc"+index+"=?,";
                    updateDatas.add(itemduration);
                } else {
                    sql += "sc"+index+"=NULL,";
                }
            }
            // Slots after the last record are cleared, so items from an earlier analysis of the
            // same day do not remain.
            for (int i = recordDataList.size()+1; i <9 ; i++) {
                sql+="xm"+i+"=NULL,sc"+i+"=NULL,";
            }
            //有时间范围数据则覆盖，没有则清空
            if (recordDataTime != null && recordDataTime.size()>0) {
                for (Map.Entry<String, Object> entry : recordDataTime.entrySet()) {
                    if ("NULL".equals(entry.getValue())) {
                        sql += entry.getKey() + "=NULL,";
                    } else {
                        sql += entry.getKey() + "=?,";
                        updateDatas.add(entry.getValue());
                    }
                }
            }else {
                for (int i = 1; i <9; i++) {
                    sql+="j"+i+"=NULL,c"+i+"=NULL,";
                }
            }
            // Drops the trailing comma left by the last fragment.
            sql = sql.substring(0, sql.length() - 1) + " where ygid=? and rq=?";
            log.info("update sql : {}", sql);
            updateDatas.add(userId);
            updateDatas.add(analysisDate);
            DbTools.update(sql, updateDatas.toArray());
        } else {
            sql = "select subcompanyid1,departmentid,jobtitle from hrmresource  where id=?";
            List<Map<String, Object>> userList = DbTools.getSqlToList(sql,userId);

            //如果没有查到当天的数据，新增一条
            sql = "insert into uf_jcl_kq_cqjg (szjg,ygid,fbid,bm,zw,rq,bc,bcbdxx,cqzt,cqsc,sjzt,fxrq,formmodeid,modeuuid,modedatacreater,modedatacreatertype,modedatacreatedate,modedatacreatetime,rqlx,";
            String cloumns="";
            // Nineteen placeholders for the nineteen fixed columns, filled by the nineteen
            // insertDatas.add calls below in the same order.
            String value="?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,";
            List<Object> insertDatas = Lists.newArrayList();
            insertDatas.add(userList.get(0).get("subcompanyid1"));
            insertDatas.add(userId);
            insertDatas.add(userList.get(0).get("subcompanyid1"));
            insertDatas.add(userList.get(0).get("departmentid"));
            insertDatas.add(userList.get(0).get("jobtitle"));
            insertDatas.add(analysisDate);
            insertDatas.add(classInfo.get(0).get("bcxx"));
            insertDatas.add(classInfo.get(0).get("bcsdxx"));
            insertDatas.add(cqzt);
            insertDatas.add(attendanceDuration);
            insertDatas.add(1);
            insertDatas.add(DateUtil.getCurrentTime());
            insertDatas.add(formmodeid);
            insertDatas.add(UUID.randomUUID().toString());
            insertDatas.add(1);
            insertDatas.add(0);
            insertDatas.add(DateUtil.getCurrentDate());
            insertDatas.add(DateUtil.getCurrentTime().split(" ")[1]);
            insertDatas.add(rqlx);
            // Unlike the update, empty durations and "NULL" time entries are left out of the
            // column list entirely, so those columns get whatever the table supplies for an
            // omitted column.
            for (int i = 0; i < recordDataList.size(); i++) {
                int index=i+1;
                String item = Util.null2String(recordDataList.get(i).get("item"));
                String itemduration = Util.null2String(recordDataList.get(i).get("itemduration"));
                cloumns+="xm"+index+",";
                value+="?,";
                insertDatas.add(item);
                if (!"".equals(itemduration)) {
                    cloumns+="sc"+index+",";
                    value+="?,";
                    insertDatas.add(itemduration);

                }
            }
            if(recordDataTime != null && recordDataTime.size()>0) {
                //只写入非空的时间范围
                for (Map.Entry<String, Object> entry : recordDataTime.entrySet()) {
                    if (!"NULL".equals(entry.getValue())) {
                        cloumns += entry.getKey() + ",";
                        value += "?,";
                        insertDatas.add(entry.getValue());
                    }
                }
            }

            sql+=cloumns;
            value=value.substring(0,value.length()-1);
            // The column list still ends with a comma, from either the last dynamic column or from
            // "rqlx," when nothing was added. It is cut here before the values clause.
            sql=sql.substring(0,sql.length()-1)+") values ("+value+")";
            log.info("insert sql : {}",sql);
            log.info("insert data : {}",insertDatas);
            DbTools.update(sql,insertDatas.toArray());
        }
        //重新关联当天的加班结果和假期余额数据
        updateWorkOverTimeDate(userId,analysisDate);
        return null;
    }


    /**
     * 修改加班信息
     *
     * @param userId 员工id
     * @param date 考勤日期
     */
    public void updateWorkOverTimeDate(String userId, String date) {
        // The row's id is the lyid link value. Overtime (uf_jcl_kq_jbjg) and balance
        // (uf_jcl_kq_jqye) rows already linked to it are deleted first. Then rows linked by the
        // temporary key, userId plus "-" plus the current date, are repointed to it; the reverse
        // order would delete the rows just relinked. With no row, nothing happens.
        String sql = "select id from uf_jcl_kq_cqjg where ygid=? and rq=?";
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, userId, date);
        if (dataList.size() > 0) {
            String id = Util.null2String(dataList.get(0).get("id"));
            RecordSetTrans rst=new RecordSetTrans();
            rst.setAutoCommit(false);
            try {
                //1、先删除已关联该考勤结果的数据
                sql = "delete from uf_jcl_kq_jbjg where lyid=?";
                rst.executeUpdate(sql, new Object[]{id});
                sql = "delete from uf_jcl_kq_jqye where lyid=?";
                rst.executeUpdate(sql, new Object[]{id});
                //2、再把临时关联的数据改为关联该考勤结果
                sql = "update uf_jcl_kq_jbjg set lyid =? where lyid=?";
                rst.executeUpdate(sql, new Object[]{id, userId + "-" + DateUtil.getCurrentDate()});
                sql = "update uf_jcl_kq_jqye set lyid =? where lyid=?";
                rst.executeUpdate(sql, new Object[]{id, userId + "-" + DateUtil.getCurrentDate()});
                rst.commit();
            }catch (Exception e){
                // On failure all four statements are undone and the error is only logged, so
                // execute still returns normally.
                rst.rollback();
                log.error("updateWorkOverTimeDate error :{}",e);
            }

        }
    }
}
