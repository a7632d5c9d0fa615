/*
 * Unit tests for the helper rules the analysis relies on: the nearest clock records around a
 * point, duration conversion and rounding, minute arithmetic across midnight, choosing records for
 * a night shift, and finding the plan ids that apply to a person. Only the last test touches the
 * database, so it alone calls TestData.reset.
 */
package com.engine.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.engine.attendance.attendanceanalysis.cmd.GetClockInTimeItemCmd;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.ClockPointEnum;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.Utils;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * 分析所依赖的工具规则
 */
public class UtilsTest {

    /**
     * ImmutableMap keeps each record read-only, so a helper that tried to change one would throw.
     */
    private static Map<String, Object> record(String date, String time) {
        return ImmutableMap.of("signdate", date, "signtime", time);
    }

    @Test
    public void nearestClockRecordAtBeforeAndAfterAPoint() {
        // The records are not in time order, so the helper cannot rely on their position in the
        // list.
        List<Map<String, Object>> records = Lists.newArrayList(record("2026-03-02", "09:30:00"), record("2026-03-02", "08:50:00"),
                record("2026-03-02", "09:00:00"), record("2026-03-02", "08:40:00"), record("2026-03-02", "09:10:00"));
        // For 09:00, the exact 09:00:00 record is EQUAL, 08:50 is the nearest before (not 08:40),
        // and 09:10 is the nearest after (not 09:30).
        Map<String, Map<String, Object>> nearest = Utils.getNearestClcokInTimeCmd("2026-03-02 09:00", records);
        assertEquals("09:00:00", nearest.get(ClockPointEnum.EQUAL.getKey()).get("signtime"));
        assertEquals("08:50:00", nearest.get(ClockPointEnum.BEFORE.getKey()).get("signtime"));
        assertEquals("09:10:00", nearest.get(ClockPointEnum.AFTER.getKey()).get("signtime"));
        // No record precedes 08:00, so there is no BEFORE entry.
        assertNull(Utils.getNearestClcokInTimeCmd("2026-03-02 08:00", records).get(ClockPointEnum.BEFORE.getKey()));
    }

    @Test
    public void itemDurationIsConvertedAndRoundedToTheAccountingQuantity() {
        String hour = AccountingUnitEnum.HOUR.getKey();
        // 20 minutes is a third of an hour, which rounds up to 0.5, and 31 minutes passes the half
        // and rounds up to 1. The Down variant takes 59 minutes down to 0.5 and 19 minutes in
        // steps of 5 down to 15. 8 hours in days with a quantity of 0 gives 1.
        assertEquals("0.5", Utils.getItemduration(0.5, hour, 20, AccountingUnitEnum.MINUTES));
        assertEquals("1", Utils.getItemduration(0.5, hour, 31, AccountingUnitEnum.MINUTES));
        assertEquals("0.5", Utils.getItemdurationDown(0.5, hour, 59, AccountingUnitEnum.MINUTES));
        assertEquals("15", Utils.getItemdurationDown(5, AccountingUnitEnum.MINUTES.getKey(), 19, AccountingUnitEnum.MINUTES));
        assertEquals("1", Utils.getItemduration(0, AccountingUnitEnum.DAY.getKey(), 8, AccountingUnitEnum.HOUR));
    }

    @Test
    public void minutesBetweenTimesAcrossMidnight() {
        // A minute-precision start and a second-precision end still give 45 minutes across
        // midnight. Swapping the two arguments gives -45, so the result is signed.
        assertEquals(45, DateUtil.getBetWeenMinutes("2026-03-02 23:30", "2026-03-03 00:15:00"));
        assertEquals(-45, DateUtil.getBetWeenMinutes("2026-03-03 00:15", "2026-03-02 23:30"));
        // With the yyyyMMddHHmm pattern, seconds are dropped before subtracting, so 23:59:59 to
        // 00:00:00 counts as 1 minute rather than 0.
        assertEquals(1, DateUtil.getBetWeenMinutes("2026-03-02 23:59:59", "2026-03-03 00:00:00", DateUtil.yyyyMMddHHmm));
        // Adding 20 minutes to 23:50 rolls over to the next date.
        assertEquals("2026-03-03 00:10", DateUtil.AfterMinutes("2026-03-02 23:50", 20));
    }

    @Test
    public void nightShiftTakesNextDayRecordsUpToItsEnd() {
        // The 22:00-06:00 class on 03-02, with a thdkfzs of 60, takes its own day's 21:50 and the
        // next day's 06:30, which is within an hour after 06:00, but not 09:00. For 03-03, which
        // has no class, only 09:00 is left.
        Map<String, Object> params = ImmutableMap.of("date", "2026-03-02",
                "clockInTimeCollect", ImmutableMap.of(
                        "2026-03-02", Lists.newArrayList(record("2026-03-02", "21:50:00")),
                        "2026-03-03", Lists.newArrayList(record("2026-03-03", "06:30:00"), record("2026-03-03", "09:00:00"))),
                "schedulingResultCollect", ImmutableMap.of("2026-03-02",
                        Lists.newArrayList(ImmutableMap.of("dtkssj", "22:00", "dtjssj", "06:00", "thdkfzs", "60"))));
        assertEquals(Lists.newArrayList("21:50:00", "06:30:00"), signTimes(new GetClockInTimeItemCmd(params).execute(null)));
        // The immutable params are copied into a mutable map so that only the date changes.
        Map<String, Object> nextDay = Maps.newHashMap(params);
        nextDay.put("date", "2026-03-03");
        assertEquals(Lists.newArrayList("09:00:00"), signTimes(new GetClockInTimeItemCmd(nextDay).execute(null)));
    }

    private static List<Object> signTimes(Map<String, Object> result) {
        return ((List<Map<String, Object>>) result.get("resultList")).stream().map(e -> e.get("signtime")).collect(Collectors.toList());
    }

    @Test
    public void dataIdsApplyThroughPersonOrOwnDepartmentWithinDates() {
        TestData.reset();
        //方案 8 设给本人且 1 月底失效，方案 9 设给上级部门 2
        TestData.insert("uf_jcl_kq_syzz", "modeid,dataid,dxlx,dx,jsrq", 2, 8, "0", 5, "2026-01-31");
        TestData.insert("uf_jcl_kq_syzz", "modeid,dataid,dxlx,dx", 2, 9, "1", 2);
        // Without dates, plan 1 (through department 3) and plan 8 (set on person 5) apply, but
        // plan 9, set on parent department 2, does not. With March dates, plan 8, which ended on
        // 01-31, drops out.
        assertEquals(Sets.newHashSet("1", "8"), CommonUtil.getDataIds("5", "2", null, null));
        assertEquals(Sets.newHashSet("1"), CommonUtil.getDataIds("5", "2", "2026-03-01", "2026-03-31"));
    }
}
