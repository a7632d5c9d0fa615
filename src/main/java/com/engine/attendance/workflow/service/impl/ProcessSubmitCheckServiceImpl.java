/*
 * Decides whether a workflow submitted at a given time falls into a locked attendance period,
 * returning result "1" if locked and "0" if not. It finds the user's attendance period set, builds
 * the list of the user's department and its ancestor departments, and loads that period's row for
 * the submit date's year and month together with its detail rows. Department-specific detail rows
 * are checked first, and the main period's status and lock time are used only when none of them
 * locks. Errors are logged, and the result stays as it was.
 */
package com.engine.attendance.workflow.service.impl;

import com.engine.attendance.workflow.service.ProcessSubmitCheckService;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.hrm.company.DepartmentComInfo;

public class ProcessSubmitCheckServiceImpl extends Service implements ProcessSubmitCheckService {
    private static final Logger log = LoggerFactory.getLogger(ProcessSubmitCheckServiceImpl.class);

    @Override
    public Map<String, Object> processSubmitCheck(Map<String, Object> params) {
        String userId = Util.null2String(params.get("userId"));
        String submitDate = Util.null2String(params.get("submitDate"));
        String modeId = Utils.getFormmodeIdMap().get("uf_jcl_kq_kqzqmc");
        Map<String, Object> resultMap = Maps.newHashMap();
        // Starts as unlocked. Any matching rule below sets it to "1", and nothing sets it back.
        resultMap.put("result", "0");
        Set<String> attendanceSetIdsSets = CommonUtil.getDataIds(userId, modeId, null, null);
        log.info("attendanceSetIdsSets : {}", attendanceSetIdsSets);
        // 提交日期
        LocalDateTime localDateTime = DateUtil.getTime(submitDate);
        // The year and month of the submit date select the period row; a March submission, for
        // example, queries yf=3.
        int year = localDateTime.getYear();
        int month = localDateTime.getMonth().getValue();
        String sql = "select id,departmentid,subcompanyid1 from hrmresource where id =?";
        Map<String, Object> departMentMap = DbTools.getSqlToMap(sql, userId);
        String deptid = Util.null2String(departMentMap.get("departmentid"));
        String pdeptids = "";
        try {
            DepartmentComInfo departmentComInfo = new DepartmentComInfo();
            pdeptids = departmentComInfo.getAllParentDepartId(Util.null2String(departMentMap.get("departmentid")), pdeptids);
            pdeptids = deptid + pdeptids;
            log.info("pdeptids : [{}]", pdeptids);
            sql = "select a.zt,a.gzrq,a.gzsj,b.zt dtzt,b.tsbm,b.gzrq dtgzrq,b.gzsj dtgzsj from uf_jcl_kq_kqzq a left join uf_jcl_kq_kqzq_dt1 b on a.id=b.mainid where a.nd=? and a.mc=? and a.yf=?";
            // If the user has no period set, no query runs and the result stays "0". Only the
            // first ID in the set is used.
            if (attendanceSetIdsSets.toArray().length > 0) {
                List<Map<String, Object>> list = DbTools.getSqlToList(sql, year, attendanceSetIdsSets.toArray()[0], month);
                for (Map<String, Object> dataMap : list) {
                    String tsbm = Util.null2String(dataMap.get("tsbm"));
                    String dtzt = Util.null2String(dataMap.get("dtzt"));
                    // Rows whose special department (tsbm) is empty are skipped, including
                    // left-join rows that have no detail.
                    if(!"".equals(tsbm)){
                        if (CommonUtil.ifContainStr(pdeptids, tsbm, ",")) {
                            //查看定时状态
                            if (dtzt.equals("1")) {
                                resultMap.put("result", "1");
                                continue;
                            } else {
                                // The lock time is built from the date, a space, the time and
                                // ":00". A positive minute difference from it to submitDate locks
                                // the submission.
                                String gzrq = Util.null2String(dataMap.get("dtgzrq")) + " " + Util.null2String(dataMap.get("dtgzsj")) + ":00";
                                long minutesAfterLock = DateUtil.getBetWeenMinutes(gzrq, submitDate, DateUtil.yyyyMMddHHmm);
                                if (minutesAfterLock > 0) {
                                    resultMap.put("result", "1");
                                }
                            }
                        }
                    }

                }
                // Every joined row repeats the same main-period fields, so this pass only rechecks
                // the period-wide status and lock time.
                if("0".equals(resultMap.get("result"))){
                    for (Map<String, Object> dataMap : list) {
                        String zt = Util.null2String(dataMap.get("zt"));
                        String gzrq = Util.null2String(dataMap.get("gzrq")) + " " + Util.null2String(dataMap.get("gzsj")) + ":00";
                        //查看考勤周期状态
                        if(zt.equals("1")){
                            resultMap.put("result", "1");
                            continue;
                        }
                        //比较锁定时间与当前流程提交时间
                        else{
                            long minutesAfterLock = DateUtil.getBetWeenMinutes(gzrq, submitDate, DateUtil.yyyyMMddHHmm);
                            if (minutesAfterLock > 0) {
                                resultMap.put("result", "1");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("catch error :{}", e);
        }
        return resultMap;
    }
}
