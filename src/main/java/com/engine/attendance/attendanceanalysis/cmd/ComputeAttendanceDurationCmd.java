/*
 * Turns a day's clock-ins into an attendance duration in hours. execute scans every clock-in point
 * map for the earliest and latest punch, skipping points that have no punch, and passes that span
 * to getWorkMinutes. getWorkMinutes sums the span's overlap with each work-time segment.
 * getSegmentTime places a segment on the analysis date and moves a cross-midnight end into the
 * next day. Both static helpers are also used by the other attendance commands and by the result
 * wrapper.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DateUtil;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import weaver.general.Util;

/**
 * 计算出勤时长（小时）：首次到末次打卡之间落在工作时段内的时间
 */
public class ComputeAttendanceDurationCmd extends AbstractCommonCommand<Map<String, Object>> {

    public ComputeAttendanceDurationCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Map<String, Object>>> clcokInTimeList = (List<Map<String, Map<String, Object>>>) params.get("clcokInTimeList");
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        String firstTime = "";
        String lastTime = "";
        // Punches are compared as parsed times, so their order in the list does not matter.
        for (Map<String, Map<String, Object>> clcokInTimeMap : clcokInTimeList) {
            for (Map<String, Object> clcokInTime : clcokInTimeMap.values()) {
                if (clcokInTime == null) {
                    continue;
                }
                String signTime = clcokInTime.get("signdate") + " " + clcokInTime.get("signtime");
                if ("".equals(firstTime) || DateUtil.getTime(signTime).isBefore(DateUtil.getTime(firstTime))) {
                    firstTime = signTime;
                }
                if ("".equals(lastTime) || DateUtil.getTime(signTime).isAfter(DateUtil.getTime(lastTime))) {
                    lastTime = signTime;
                }
            }
        }
        // With no punches the result is 0 and the schedule is never read. A single punch also
        // gives 0, because first and last are equal and getWorkMinutes adds only spans whose start
        // is before their end.
        int minutes = "".equals(firstTime) ? 0 : getWorkMinutes(analysisDate, scheduleResult, firstTime, lastTime);
        Map<String, Object> resultMap = Maps.newHashMap();
        // Minutes become hours with two decimals, rounding half up: 500 minutes gives 8.33, and 0
        // gives 0.00.
        resultMap.put("attendanceDuration", BigDecimal.valueOf(minutes).divide(BigDecimal.valueOf(60), 2, RoundingMode.HALF_UP));
        return resultMap;
    }

    /**
     * 时段的开始和结束时间，结束早于开始时顺延到次日
     */
    public static String[] getSegmentTime(String analysisDate, Map<String, Object> schedule) {
        String startTime = analysisDate + " " + schedule.get("dtkssj");
        String endTime = analysisDate + " " + schedule.get("dtjssj");
        // Example: dtkssj 22:00 and dtjssj 06:00 on date D give D 22:00 to D+1 06:00. Equal times
        // stay on D and form an empty segment.
        if (DateUtil.getTime(startTime).compareTo(DateUtil.getTime(endTime)) > 0) {
            endTime = DateUtil.AfterDay(analysisDate, 1) + " " + schedule.get("dtjssj");
        }
        return new String[]{startTime, endTime};
    }

    /**
     * startTime 到 endTime 之间落在工作时段内的分钟数
     */
    public static int getWorkMinutes(String analysisDate, List<Map<String, Object>> scheduleResult, String startTime, String endTime) {
        int minutes = 0;
        for (Map<String, Object> schedule : scheduleResult) {
            // Only work-time segments count; segments of any other type are skipped.
            if (!ClassSegmentTypeEnum.WORK_TIME.getKey().equals(schedule.get("bdlx"))) {
                continue;
            }
            String[] time = getSegmentTime(analysisDate, schedule);
            // The overlap runs from the later of the two starts to the earlier of the two ends. A
            // 09:00 to 12:00 segment with punches at 08:50 and 11:30 gives 09:00 to 11:30, which
            // is 150 minutes; toMinutes drops leftover seconds.
            LocalDateTime start = DateUtil.getTime(time[0]).isAfter(DateUtil.getTime(startTime)) ? DateUtil.getTime(time[0]) : DateUtil.getTime(startTime);
            LocalDateTime end = DateUtil.getTime(time[1]).isBefore(DateUtil.getTime(endTime)) ? DateUtil.getTime(time[1]) : DateUtil.getTime(endTime);
            if (start.isBefore(end)) {
                minutes += (int) Duration.between(start, end).toMinutes();
            }
        }
        return minutes;
    }
}
