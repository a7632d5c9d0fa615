/*
 * Picks the punches that belong to one attendance date when shifts cross midnight. Punches on the
 * date count only after the previous day's cross-day end. Punches on the next date are added up to
 * the date's own cross-day end, so a night-shift punch counts on the day its shift began.
 * getCrossDayEndTime finds both limits from the schedule and returns an empty string when no
 * segment crosses midnight.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DateUtil;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import weaver.general.Util;

/**
 * 属于某考勤日的打卡记录：跨天班次取次日到班次结束的打卡，前一天跨天班次已取的打卡不再计入当天
 */
public class GetClockInTimeItemCmd extends AbstractCommonCommand<Map<String, Object>> {

    public GetClockInTimeItemCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String date = Util.null2String(params.get("date"));
        Map<String, List<Map<String, Object>>> clockInTimeCollect = (Map<String, List<Map<String, Object>>>) params.get("clockInTimeCollect");
        Map<String, List<Map<String, Object>>> schedulingResultCollect = (Map<String, List<Map<String, Object>>>) params.get("schedulingResultCollect");
        String nextDate = DateUtil.AfterDay(date, 1);
        //前一天跨天班次的结束时间
        String beforeEndTime = getCrossDayEndTime(DateUtil.beforeDay(date, 1), schedulingResultCollect);
        //当天跨天班次的结束时间
        String endTime = getCrossDayEndTime(date, schedulingResultCollect);
        List<Map<String, Object>> resultList = Lists.newArrayList();
        for (Map<String, Object> clockInTime : clockInTimeCollect.getOrDefault(date, Collections.emptyList())) {
            // A punch exactly at the previous day's end, flexible minutes included, is not after
            // that end, so it stays with the previous day. Example: a previous end of D 06:00 with
            // thdkfzs 30 drops a punch at D 06:20.
            if ("".equals(beforeEndTime) || DateUtil.getTime(date + " " + clockInTime.get("signtime")).isAfter(DateUtil.getTime(beforeEndTime))) {
                resultList.add(clockInTime);
            }
        }
        for (Map<String, Object> clockInTime : clockInTimeCollect.getOrDefault(nextDate, Collections.emptyList())) {
            // With no cross-day segment today, nothing from the next date is added. Otherwise
            // next-date punches at or before the end are included, which mirrors the exclusion
            // above so that no punch falls in both days.
            if (!"".equals(endTime) && !DateUtil.getTime(nextDate + " " + clockInTime.get("signtime")).isAfter(DateUtil.getTime(endTime))) {
                resultList.add(clockInTime);
            }
        }
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("resultList", resultList);
        return resultMap;
    }

    /**
     * 当天跨到次日的班次时段的最晚结束时间（含下班弹性分钟数），没有跨天返回 ""
     */
    private String getCrossDayEndTime(String date, Map<String, List<Map<String, Object>>> schedulingResultCollect) {
        String endTime = "";
        for (Map<String, Object> schedule : schedulingResultCollect.getOrDefault(date, Collections.emptyList())) {
            String[] time = ComputeAttendanceDurationCmd.getSegmentTime(date, schedule);
            // An end that no longer starts with the date was moved into the next day by
            // getSegmentTime. Segments of every type are checked.
            if (!time[1].startsWith(date)) {
                // Negative flexible minutes are raised to 0, so the limit never falls before the
                // segment end. The latest such end over all segments wins.
                String end = DateUtil.AfterMinutes(time[1], Math.max(0, Util.getIntValue(Util.null2String(schedule.get("thdkfzs")))));
                if ("".equals(endTime) || DateUtil.getTime(end).isAfter(DateUtil.getTime(endTime))) {
                    endTime = end;
                }
            }
        }
        return endTime;
    }
}
