/*
 * Unit tests for GetClockInPointCmd that feed it in-memory segments, leave periods and clock
 * records for one fixed date, with no database. clockInPoints turns the command's clcokInTimeData
 * list into "HH:mm=signtime" strings in point order. This lets each test compare the whole
 * sequence of points with the records they took.
 */
package com.engine.attendance;

import static org.junit.Assert.assertEquals;

import com.engine.attendance.attendanceanalysis.cmd.GetClockInPointCmd;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * 卡点规则：各卡点取到的打卡记录及卡点的先后
 */
public class GetClockInPointCmdTest {

    private static final String DATE = "2026-03-02";

    /**
     * Every segment gets a tqdkfzs and thdkfzs of 60, so only the times, bdlx and the ksdk/jsdk
     * flags vary between cases.
     */
    private static Map<String, Object> segment(String bdlx, String kssj, String jssj, String ksdk, String jsdk) {
        Map<String, Object> segment = Maps.newHashMap();
        segment.put("bdlx", bdlx);
        segment.put("dtkssj", kssj);
        segment.put("dtjssj", jssj);
        segment.put("ksdk", ksdk);
        segment.put("jsdk", jsdk);
        segment.put("tqdkfzs", "60");
        segment.put("thdkfzs", "60");
        return segment;
    }

    /**
     * 各卡点按先后的 "时间=打卡时间"
     */
    private static List<String> clockInPoints(List<Map<String, Object>> scheduleResult, List<Map<String, Object>> leaves, String... times) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("analysisDate", DATE);
        params.put("scheduleResult", scheduleResult);
        params.put("askForLeaveAndEvctionSchedule", leaves);
        params.put("clockInTimeList", Lists.newArrayList(times).stream().map(time -> {
            Map<String, Object> record = Maps.newHashMap();
            record.put("signdate", DATE);
            record.put("signtime", time);
            return record;
        }).collect(Collectors.toList()));
        List<Map<String, Map<String, Object>>> points = (List<Map<String, Map<String, Object>>>) new GetClockInPointCmd(params).execute(null).get("clcokInTimeData");
        // Each key is cut at the first | and then split on a space, keeping the second piece; for
        // example, "2026-03-02 09:00|…" gives 09:00. A point with no record maps to an empty time.
        return points.stream().flatMap(point -> point.entrySet().stream())
                .map(e -> e.getKey().split("\\|")[0].split(" ")[1] + "=" + (e.getValue() == null ? "" : e.getValue().get("signtime")))
                .collect(Collectors.toList());
    }

    /**
     * Two segments give four points. The 13:00:00 record lies at both the 12:00 end and the 13:00
     * start, and the points must still come out in time order.
     */
    @Test
    public void pointsSharingOneRecordKeepTheirOrder() {
        List<Map<String, Object>> scheduleResult = Lists.newArrayList(segment("0", "09:00", "12:00", "1", "1"), segment("0", "13:00", "18:00", "1", "1"));
        List<String> points = clockInPoints(scheduleResult, Lists.newArrayList(), "09:10:00", "13:00:00", "18:00:00");
        assertEquals(Lists.newArrayList("09:00", "12:00", "13:00", "18:00"), points.stream().map(point -> point.split("=")[0]).collect(Collectors.toList()));
    }

    /**
     * A 10:00-11:00 leave of bdlx 7 adds a point at 10:00. With no points at 12:00 or 13:00, the
     * 11:30 record falls to that point, and 18:00 keeps its own record.
     */
    @Test
    public void leaveStartPointTakesRecordsUpToTheNextClockPoint() {
        List<Map<String, Object>> scheduleResult = Lists.newArrayList(segment("0", "09:00", "12:00", "1", "0"), segment("0", "13:00", "18:00", "0", "1"));
        List<Map<String, Object>> leaves = Lists.newArrayList(segment("7", "10:00", "11:00", "1", "0"));
        List<String> points = clockInPoints(scheduleResult, leaves, "08:55:00", "11:30:00", "18:00:00");
        assertEquals(Lists.newArrayList("09:00=08:55:00", "10:00=11:30:00", "18:00=18:00:00"), points);
    }
}
