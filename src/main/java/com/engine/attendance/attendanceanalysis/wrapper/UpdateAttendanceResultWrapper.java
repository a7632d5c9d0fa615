/*
 * Builds the parts of one person's daily attendance result. The shared inputs are clock-in point
 * maps, keyed by a pipe-separated point string (point time, start or end type, optional fourth
 * part with a flexible time) with a null value when no punch matched, plus the day's schedule
 * segments. recordAbnormalClockIn turns late, early and missing punches into anomalies, each with
 * a kssj~jssj window. recordAskForLeave and recordEvection need that list as abnormalClockInList
 * and return a reduced copy plus the anomalies their records cover. recordWorkOverTime measures
 * overtime segments from punches and also inserts overtime and leave-balance rows.
 */
package com.engine.attendance.attendanceanalysis.wrapper;

import com.engine.attendance.attendanceanalysis.cmd.ComputeAttendanceDurationCmd;
import com.engine.attendance.attendanceanalysis.cmd.UpdateAttendanceResultsCmd;
import com.engine.attendance.attendanceanalysis.cmd.item.AbsenteeismItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.item.BeLateItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.item.LeaveEarlyItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.item.WorkOvertimeItemCmd;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.ClockPointEnum;
import com.engine.attendance.enums.HalfDayRuleREnum;
import com.engine.attendance.enums.SystemItemEnum;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 根据打卡卡点、请假、出差和加班更新考勤结果
 */
public class UpdateAttendanceResultWrapper extends Service {
    private static final Logger log = LoggerFactory.getLogger(UpdateAttendanceResultWrapper.class);

    /**
     * 加班时段类型：延长加班、早到加班、加班计划
     */
    private static final List<String> WORK_OVERTIME_TYPES = Lists.newArrayList(ClassSegmentTypeEnum.EXTENDED_OVERTIME.getKey(),
            ClassSegmentTypeEnum.EARLY_OVERTIME.getKey(), ClassSegmentTypeEnum.OVERTIME_PLAN.getKey());

    /**
     * 没有班次时记录没有排班或休息
     */
    public Map<String, Object> recordNoClass(Map<String, Object> params) {
        return commandExecutor.execute(new UpdateAttendanceResultsCmd(params));
    }

    /**
     * 打卡异常：迟到、早退、漏打卡、旷工，每项带有可被请假或出差抵消的时间段 kssj~jssj
     */
    public List<Map<String, Object>> recordAbnormalClockIn(Map<String, Object> params) {
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Map<String, Object>>> clcokInTimeList = (List<Map<String, Map<String, Object>>>) params.get("clcokInTimeList");
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        List<Map<String, Object>> abnormalClockInList = Lists.newArrayList();
        for (Map<String, Map<String, Object>> clcokInTimeMap : clcokInTimeList) {
            for (Map.Entry<String, Map<String, Object>> entry : clcokInTimeMap.entrySet()) {
                String[] point = entry.getKey().split("\\|");
                // The point time must equal a segment's start or end text as built by
                // getSegmentTime. With no match the type is empty, and the point is handled as a
                // normal clock-in point.
                String workfor = getWorkfor(analysisDate, scheduleResult, point[0]);
                //加班时段不记打卡异常
                if (WORK_OVERTIME_TYPES.contains(workfor)) {
                    continue;
                }
                //有弹性时间时按弹性后的时间计算
                String pointTime = point.length == 4 && !"0".equals(point[3]) ? point[3] : point[0];
                Map<String, Object> clcokInTime = entry.getValue();
                if (clcokInTime == null) {
                    // A point with no punch becomes a missing clock-in with no duration and a
                    // zero-length window at the point time. Only a leave or trip that spans that
                    // moment can offset it.
                    abnormalClockInList.add(getAnomaly(SystemItemEnum.MISSING_CLOCK_IN.getKey(), "", pointTime, pointTime));
                    continue;
                }
                String signTime = clcokInTime.get("signdate") + " " + clcokInTime.get("signtime");
                boolean toWork = ClockPointEnum.START.getKey().equals(point[1]);
                // A start point counts from the point to the punch, and an end point from the
                // punch to the point, so zero or less means on time and is skipped. Example: start
                // 09:00 with a punch at 09:12 gives 12 minutes.
                int minutes = toWork ? DateUtil.getBetWeenMinutes(pointTime, signTime) : DateUtil.getBetWeenMinutes(signTime, pointTime);
                if (minutes <= 0) {
                    continue;
                }
                Map<String, Object> itemParam = Maps.newHashMap();
                itemParam.put("workfor", workfor);
                itemParam.put("time", minutes);
                itemParam.put("attendanceItems", params.get("attendanceItems"));
                // Both commands receive the segment type, the minute count and the person's items,
                // and return a list under attendanceItems.
                Map<String, Object> itemMap = commandExecutor.execute(toWork ? new BeLateItemCmd(itemParam) : new LeaveEarlyItemCmd(itemParam));
                List<Map<String, Object>> items = (List<Map<String, Object>>) itemMap.get("attendanceItems");
                //超出迟到、早退范围记旷工
                if (items.size() == 0) {
                    items = (List<Map<String, Object>>) commandExecutor.execute(new AbsenteeismItemCmd(itemParam)).get("attendanceItems");
                }
                if (items.size() > 0) {
                    // Only the first matching item is used.
                    Map<String, Object> item = items.get(0);
                    // The duration text comes from the item's hsl and hsdw applied to the minute
                    // count, given in MINUTES.
                    String itemduration = Utils.getItemduration(toDouble(item.get("hsl")), Util.null2String(item.get("hsdw")), minutes, AccountingUnitEnum.MINUTES);
                    // The window runs from point to punch for a late arrival and from punch to
                    // point for an early departure. offsetAnomaly compares this window with leave
                    // and trip times.
                    abnormalClockInList.add(getAnomaly(item.get("key"), itemduration, toWork ? pointTime : signTime, toWork ? signTime : pointTime));
                }
            }
        }
        log.info("abnormalClockInList : [{}]", abnormalClockInList);
        return abnormalClockInList;
    }

    /**
     * 请假：请假项目及时长，请假时间段覆盖的异常移入 offsetAskForLeaveAnomaly
     */
    public Map<String, Object> recordAskForLeave(Map<String, Object> params) {
        return offsetAnomaly(params, (List<Map<String, Object>>) params.get("askForLeaveList"), (Map<String, Map<String, Object>>) params.get("askForLeaveItems"),
                "jqlx", "btj", "qjsc", "offsetAskForLeaveAnomaly");
    }

    /**
     * 出差外出：出差项目及时长，出差时间段覆盖的异常移入 offsetEvectionAnomaly
     */
    public Map<String, Object> recordEvection(Map<String, Object> params) {
        return offsetAnomaly(params, (List<Map<String, Object>>) params.get("evectionList"), (Map<String, Map<String, Object>>) params.get("evectionItems"),
                "cclx", "btcc", "ccsc", "offsetEvectionAnomaly");
    }

    /**
     * 加班：按打卡计算加班时段的加班时长，写入加班结果（及假期余额），lyid 暂记为 人员id-当天日期
     */
    public List<Map<String, Object>> recordWorkOverTime(Map<String, Object> params) {
        String userId = Util.null2String(params.get("userId"));
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Map<String, Object>>> clcokInTimeList = (List<Map<String, Map<String, Object>>>) params.get("clcokInTimeList");
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        // Every overtime row and balance row written by this call shares this lyid.
        String lyid = userId + "-" + DateUtil.getCurrentDate();
        List<Map<String, Object>> resultList = Lists.newArrayList();
        for (Map<String, Object> schedule : scheduleResult) {
            String bdlx = Util.null2String(schedule.get("bdlx"));
            if (!WORK_OVERTIME_TYPES.contains(bdlx)) {
                continue;
            }
            String[] time = ComputeAttendanceDurationCmd.getSegmentTime(analysisDate, schedule);
            // ksdk and jsdk say whether the start and the end need a punch. An end that needs none
            // uses the segment time itself.
            String startTime = getClockTime(clcokInTimeList, time[0], ClockPointEnum.START.getKey(), schedule.get("ksdk"));
            String endTime = getClockTime(clcokInTimeList, time[1], ClockPointEnum.END.getKey(), schedule.get("jsdk"));
            //需打卡而没有打卡，不计加班
            if (startTime == null || endTime == null) {
                continue;
            }
            //只计时段内的时间
            if (DateUtil.getTime(startTime).isBefore(DateUtil.getTime(time[0]))) {
                startTime = time[0];
            }
            if (DateUtil.getTime(endTime).isAfter(DateUtil.getTime(time[1]))) {
                endTime = time[1];
            }
            // Example: an 18:00 to 20:00 segment with punches at 17:50 and 20:30 is clipped to
            // 18:00 to 20:00, which is 120 minutes.
            int minutes = DateUtil.getBetWeenMinutes(startTime, endTime);
            //加班计划带有加班类型，班次加班时段按考勤项目取
            List<Map<String, Object>> items = (List<Map<String, Object>>) schedule.get("jblx");
            if (!ClassSegmentTypeEnum.OVERTIME_PLAN.getKey().equals(bdlx)) {
                Map<String, Object> itemParam = Maps.newHashMap();
                itemParam.put("workfor", bdlx);
                itemParam.put("rqlx", params.get("rqlx"));
                itemParam.put("attendanceItems", params.get("attendanceItems"));
                // WorkOvertimeItemCmd is given the segment type, the date type rqlx and the
                // person's items.
                items = (List<Map<String, Object>>) commandExecutor.execute(new WorkOvertimeItemCmd(itemParam)).get("attendanceItems");
            }
            //未达加班起算分钟数不计加班
            if (items == null || items.size() == 0 || minutes <= 0 || minutes < toDouble(items.get(0).get("jbqsfzs"))) {
                continue;
            }
            Map<String, Object> item = items.get(0);
            // This uses getItemdurationDown, unlike the anomaly and leave durations, which use
            // getItemduration.
            String itemduration = Utils.getItemdurationDown(toDouble(item.get("hsl")), Util.null2String(item.get("hsdw")), minutes, AccountingUnitEnum.MINUTES);
            Map<String, Object> resultMap = Maps.newHashMap();
            resultMap.put("item", item.get("key"));
            resultMap.put("itemduration", itemduration);
            resultList.add(resultMap);

            // The person's subcompany is read once for each counted segment and stored as szjg.
            Map<String, Object> userMap = DbTools.getSqlToMap("select subcompanyid1 from hrmresource where id=?", userId);
            String sql = "insert into uf_jcl_kq_jbjg (szjg,jbry,sjksrq,sjkssj,sjjsrq,sjjssj,sjjbsc,jblx,jbjgly,zt,lyid) values (?,?,?,?,?,?,?,?,?,?,?)";
            // Splitting on the space relies on both times being "date time" text. getSegmentTime
            // and the punch fields both produce text in that form.
            DbTools.update(sql, userMap.get("subcompanyid1"), userId, startTime.split(" ")[0], startTime.split(" ")[1], endTime.split(" ")[0],
                    endTime.split(" ")[1], itemduration, item.get("key"), bdlx, "0", lyid);
            //加班自动转假期余额
            if (CheckBoxEnum.CHECKED.getKey().equals(item.get("jbzdzjqye"))) {
                // The balance row gets the analysis date and the same duration text as the
                // overtime row.
                DbTools.update("insert into uf_jcl_kq_jqye (ygid,hqrq,jqed,lyid) values (?,?,?,?)", userId, analysisDate, itemduration, lyid);
            }
        }
        log.info("recordWorkOverTime : [{}]", resultList);
        return resultList;
    }

    /**
     * 请假或出差记录转为考勤项目，并把其时间段完全覆盖的异常移出异常列表
     */
    private Map<String, Object> offsetAnomaly(Map<String, Object> params, List<Map<String, Object>> dataList, Map<String, Map<String, Object>> items,
                                              String itemKey, String halfDayKey, String durationKey, String offsetKey) {
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        // The incoming list is copied, so the caller's abnormalClockInList stays unchanged; the
        // reduced list is returned instead.
        List<Map<String, Object>> abnormalClockInList = Lists.newArrayList((List<Map<String, Object>>) params.get("abnormalClockInList"));
        List<Map<String, Object>> resultList = Lists.newArrayList();
        List<Map<String, Object>> offsetList = Lists.newArrayList();
        for (Map<String, Object> data : dataList) {
            String startTime = data.get("ksrq") + " " + data.get("kssj");
            String endTime = data.get("jsrq") + " " + data.get("jssj");
            // Only records with both a start and an end time can offset anomalies or choose the
            // half under a fixed-duration half-day rule.
            boolean hasTime = !"".equals(Util.null2String(data.get("kssj"))) && !"".equals(Util.null2String(data.get("jssj")));
            String itemduration = Util.null2String(data.get(durationKey));
            //半天按班次的半天规则取时长
            if (CheckBoxEnum.CHECKED.getKey().equals(data.get(halfDayKey))) {
                // The record's item key must be present in items. The half-day minutes replace the
                // stored duration.
                Map<String, Object> item = items.get(Util.null2String(data.get(itemKey)));
                itemduration = Utils.getItemduration(toDouble(item.get("hsl")), Util.null2String(item.get("hsdw")),
                        getHalfDayMinutes(analysisDate, scheduleResult, hasTime ? startTime : "", endTime), AccountingUnitEnum.MINUTES);
            }
            Map<String, Object> resultMap = Maps.newHashMap();
            resultMap.put("item", data.get(itemKey));
            resultMap.put("itemduration", itemduration);
            resultList.add(resultMap);
            if (hasTime) {
                // Looping over a copy lets matches be removed from the live list without a
                // ConcurrentModificationException. An anomaly taken by one record is not seen by
                // later records.
                for (Map<String, Object> anomaly : Lists.newArrayList(abnormalClockInList)) {
                    // Only full cover counts. Leave from 09:00 to 12:00 takes a late window of
                    // 09:00 to 09:12 but not one starting at 08:30; a window touching both ends
                    // still counts.
                    if (!DateUtil.getTime(Util.null2String(anomaly.get("kssj"))).isBefore(DateUtil.getTime(startTime))
                            && !DateUtil.getTime(Util.null2String(anomaly.get("jssj"))).isAfter(DateUtil.getTime(endTime))) {
                        abnormalClockInList.remove(anomaly);
                        offsetList.add(anomaly);
                    }
                }
            }
        }
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("abnormalClockInList", abnormalClockInList);
        resultMap.put("resultList", resultList);
        resultMap.put(offsetKey, offsetList);
        return resultMap;
    }

    /**
     * 半天的分钟数：按班次的半天规则 btgz
     */
    private int getHalfDayMinutes(String analysisDate, List<Map<String, Object>> scheduleResult, String startTime, String endTime) {
        // Half-day rules come from the first schedule entry, so scheduleResult must not be empty.
        Map<String, Object> classInfo = scheduleResult.get(0);
        String btgz = Util.null2String(classInfo.get("btgz"));
        if (HalfDayRuleREnum.HALF_RATED_DURATION.getKey().equals(btgz)) {
            // edsc is in hours, and multiplying by 30 gives half of it in minutes: 8 hours gives
            // 240.
            return (int) (toDouble(classInfo.get("edsc")) * 30);
        } else if (HalfDayRuleREnum.HALF_TOTAL_DURATION.getKey().equals(btgz)) {
            return (int) (toDouble(classInfo.get("zgzsc")) * 30);
        } else if (HalfDayRuleREnum.FIXED_DURATION.getKey().equals(btgz)) {
            //以分割时间点 fgsjd 分上下半天
            String splitTime = analysisDate + " " + classInfo.get("fgsjd");
            // A record with no start time counts as the first half.
            boolean firstHalf = "".equals(startTime) || DateUtil.getTime(startTime).isBefore(DateUtil.getTime(splitTime));
            // The first half runs from midnight of the date to fgsjd. The second half runs from
            // fgsjd to midnight two days later, so segments ending the next day are included. Both
            // halves count only work-time overlap.
            return firstHalf ? ComputeAttendanceDurationCmd.getWorkMinutes(analysisDate, scheduleResult, analysisDate + " 00:00", splitTime)
                    : ComputeAttendanceDurationCmd.getWorkMinutes(analysisDate, scheduleResult, splitTime, DateUtil.AfterDay(analysisDate, 2) + " 00:00");
        }
        //按班次设置：半天所占的工作时段
        return "".equals(startTime) ? 0 : ComputeAttendanceDurationCmd.getWorkMinutes(analysisDate, scheduleResult, startTime, endTime);
    }

    /**
     * 卡点对应的打卡时间；不需要打卡时取卡点时间，需要打卡而没有打卡返回 null
     */
    private String getClockTime(List<Map<String, Map<String, Object>>> clcokInTimeList, String time, String pointType, Object needClock) {
        // When the flag is not checked, the segment time itself is returned, so that end needs no
        // punch.
        if (!CheckBoxEnum.CHECKED.getKey().equals(needClock)) {
            return time;
        }
        for (Map<String, Map<String, Object>> clcokInTimeMap : clcokInTimeList) {
            for (Map.Entry<String, Map<String, Object>> entry : clcokInTimeMap.entrySet()) {
                String[] point = entry.getKey().split("\\|");
                // Points match on exact time text and type. A matched point with no punch is
                // passed over, so a required but missing punch yields null.
                if (point[0].equals(time) && point[1].equals(pointType) && entry.getValue() != null) {
                    return entry.getValue().get("signdate") + " " + entry.getValue().get("signtime");
                }
            }
        }
        return null;
    }

    /**
     * 卡点所在时段的类型
     */
    private String getWorkfor(String analysisDate, List<Map<String, Object>> scheduleResult, String pointTime) {
        for (Map<String, Object> schedule : scheduleResult) {
            String[] time = ComputeAttendanceDurationCmd.getSegmentTime(analysisDate, schedule);
            // The first segment whose start or end text equals the point wins.
            if (time[0].equals(pointTime) || time[1].equals(pointTime)) {
                return Util.null2String(schedule.get("bdlx"));
            }
        }
        return "";
    }

    /**
     * kssj and jssj hold the window as "date time" text, which offsetAnomaly parses later.
     */
    private Map<String, Object> getAnomaly(Object item, String itemduration, String startTime, String endTime) {
        Map<String, Object> anomaly = Maps.newHashMap();
        anomaly.put("item", item);
        anomaly.put("itemduration", itemduration);
        anomaly.put("kssj", startTime);
        anomaly.put("jssj", endTime);
        return anomaly;
    }

    /**
     * Null or empty gives 0; other non-numeric text throws NumberFormatException.
     */
    private static double toDouble(Object value) {
        String str = Util.null2String(value);
        return "".equals(str) ? 0 : Double.parseDouble(str);
    }
}
