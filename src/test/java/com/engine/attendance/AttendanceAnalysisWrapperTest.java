/*
 * Integration tests that rebuild the test database, seed schedules, clock records, leaves and
 * overtime plans for TestData.USER, run AttendanceAnalysisWrapper, and read back the
 * uf_jcl_kq_cqjg row written for the day one day back. setUp calls TestData.reset before every
 * test, so no rows carry over from earlier tests. The helper analyse first loads the person's
 * attendance items from AttendancePlanServiceImpl and all of the person's clock records, then runs
 * the analysis. Two tests skip analyse and instead call mergeAskForLeaveAndEvctionSchedule or
 * UpdateAttendanceResultsCmd directly.
 */
package com.engine.attendance;

import static org.junit.Assert.assertEquals;

import com.engine.attendance.attendanceanalysis.cmd.UpdateAttendanceResultsCmd;
import com.engine.attendance.attendanceanalysis.wrapper.AttendanceAnalysisWrapper;
import com.engine.attendance.attendanceplan.service.impl.AttendancePlanServiceImpl;
import com.engine.attendance.enums.SystemItemEnum;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * 考勤分析规则：按计划任务的方式分析人员前一天和前两天
 */
public class AttendanceAnalysisWrapperTest {

    /**
     * Evaluated once per test instance, and JUnit 4 builds a new instance for each test method, so
     * the value follows the current date at each test.
     */
    private final String yesterday = DateUtil.getCurrentDateMinusDay(1);

    @Before
    public void setUp() {
        // Re-runs schema.sql and reseeds person 5, items 10 to 14 and classes 1 and 2. Without it,
        // rows from an earlier test would change the values and counts asserted below.
        TestData.reset();
    }

    /**
     * Returns only the result row for the day one day back. A test that checks another date must
     * query that date itself, as the rest-day test does for two days back.
     */
    private Map<String, Object> analyse() {
        Map<String, Object> param = Maps.newHashMap();
        param.put("resourceId", TestData.USER);
        // The items come from the person's attendance plan. TestData links plan 1, which holds
        // items 10 to 14, to department 3, where person 5 works.
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) ServiceUtil.getService(AttendancePlanServiceImpl.class).getAttendanceItemsByPerson(param).get("data");
        // All of the person's records are passed, not only those of the analysed day. After
        // hrmschedulesign is emptied, this list is empty.
        List<Map<String, Object>> records = DbTools.getSqlToList("select id,userid,signdate,signtime from hrmschedulesign where userid=?", TestData.USER);
        ServiceUtil.getService(AttendanceAnalysisWrapper.class).attendanceAnalysis(TestData.USER, records, attendanceItems);
        return DbTools.getSqlToMap("select * from uf_jcl_kq_cqjg where ygid=? and rq=?", TestData.USER, yesterday);
    }

    /**
     * 昨天的事假，btj 为 1 时是半天假
     */
    private void askForLeave(String kssj, String jssj, String qjsc, String btj) {
        // Leave header 1 uses item 13, the personal-leave item seeded by TestData. One detail row
        // is added on the analysed day with the given times, qjsc and btj; qjsc may be left empty,
        // as the half-day test does.
        TestData.insert("uf_jcl_kq_qjjl", "id,qjry,jqlx", 1, TestData.USER, 13);
        TestData.insert("uf_jcl_kq_qjjl_dt1", "mainid,ksrq,kssj,jsrq,jssj,qjsc,btj", 1, yesterday, kssj, yesterday, jssj, qjsc, btj);
    }

    /**
     * Clocking in 5 minutes before the 09:00 start and out 5 minutes after the 18:00 end of class
     * 1 gives no item. j1 and c1 keep the raw clock times.
     */
    @Test
    public void normalDayRecordsClockTimesWithoutItem() {
        TestData.schedule(TestData.USER, yesterday, "1");
        TestData.clockIn(TestData.USER, yesterday, "08:55:00", "18:05:00");
        Map<String, Object> result = analyse();
        assertEquals("08:55:00", result.get("j1"));
        assertEquals("18:05:00", result.get("c1"));
        assertEquals("", result.get("xm1"));
        assertEquals("0", result.get("cqzt"));
    }

    /**
     * Against class 1 (09:00-18:00), a 09:20 arrival is 20 minutes late and a 17:30 departure is
     * 30 minutes early. So the late item 10 gets 20 and the early-leave item 11 gets 30, and cqzt
     * turns to 1.
     */
    @Test
    public void lateArrivalAndEarlyLeaveRecordTheirItemsAndMinutes() {
        TestData.schedule(TestData.USER, yesterday, "1");
        TestData.clockIn(TestData.USER, yesterday, "09:20:00", "17:30:00");
        Map<String, Object> result = analyse();
        assertEquals("10", result.get("xm1"));
        assertEquals("20", result.get("sc1"));
        assertEquals("11", result.get("xm2"));
        assertEquals("30", result.get("sc2"));
        assertEquals("1", result.get("cqzt"));
    }

    /**
     * The first run writes 20 late minutes. After every clock record is deleted, a second run must
     * overwrite that same row: xm1 gets the missing-clock-in item, and sc1 and j1 go blank instead
     * of keeping the old 20.
     */
    @Test
    public void dayWithoutClockRecordIsMissedClockAndLosesTheOldDuration() {
        TestData.schedule(TestData.USER, yesterday, "1");
        TestData.clockIn(TestData.USER, yesterday, "09:20:00", "18:00:00");
        assertEquals("20", analyse().get("sc1"));
        DbTools.update("delete from hrmschedulesign");
        Map<String, Object> result = analyse();
        assertEquals(SystemItemEnum.MISSING_CLOCK_IN.getKey(), result.get("xm1"));
        assertEquals("", result.get("sc1"));
        assertEquals("", result.get("j1"));
    }

    /**
     * A 09:00-12:00 leave with qjsc 3 covers the 09:40 arrival. So item 13 with duration 3 takes
     * the first item column instead of a late item, and no second item appears.
     */
    @Test
    public void morningLeaveCoversLateArrival() {
        TestData.schedule(TestData.USER, yesterday, "1");
        TestData.clockIn(TestData.USER, yesterday, "09:40:00", "18:00:00");
        askForLeave("09:00", "12:00", "3", "0");
        Map<String, Object> result = analyse();
        assertEquals("13", result.get("xm1"));
        assertEquals("3", result.get("sc1"));
        assertEquals("", result.get("xm2"));
        assertEquals("0", result.get("cqzt"));
    }

    /**
     * With btj 1 and no qjsc, the duration is half of class 1's edsc of 8, which is 4. The 13:00
     * clock-out before 18:00 raises no early-leave item because the leave covers 13:00-18:00.
     */
    @Test
    public void halfDayLeaveTakesHalfTheRatedHoursAndCoversEarlyLeave() {
        TestData.schedule(TestData.USER, yesterday, "1");
        TestData.clockIn(TestData.USER, yesterday, "08:55:00", "13:00:00");
        askForLeave("13:00", "18:00", "", "1");
        Map<String, Object> result = analyse();
        assertEquals("13", result.get("xm1"));
        assertEquals("4", result.get("sc1"));
        assertEquals("", result.get("xm2"));
    }

    /**
     * Class 3's segment sets no tqdkfzs or thdkfzs. The clocks 30 and 40 minutes away from the
     * points are still taken as j1 and c1, with no item.
     */
    @Test
    public void segmentWithoutFlexMinutesTakesClocksWithinAnHour() {
        TestData.insert("uf_jcl_kq_bcxx", "id,edsc,bcsdxx,sfdx", 3, 8, "09:00-18:00", "0");
        TestData.insert("uf_jcl_kq_bcxx_dt1", "mainid,bdlx,kssj,jssj,ksdk,jsdk", 3, "0", "09:00", "18:00", "1", "1");
        TestData.schedule(TestData.USER, yesterday, "3");
        TestData.clockIn(TestData.USER, yesterday, "08:30:00", "18:40:00");
        Map<String, Object> result = analyse();
        assertEquals("08:30:00", result.get("j1"));
        assertEquals("18:40:00", result.get("c1"));
        assertEquals("", result.get("xm1"));
    }

    /**
     * sfdx 1 with zddxfz 30: arriving 20 minutes late at 09:20 moves the expected clock-out from
     * 18:00 to 18:20. So leaving at 18:10 gives early-leave item 11 for 10 minutes, and no late
     * item is written.
     */
    @Test
    public void flexibleClassMovesTheClockOutByTheLateMinutes() {
        TestData.insert("uf_jcl_kq_bcxx", "id,edsc,bcsdxx,sfdx,zddxfz,dxhs", 3, 8, "09:00-18:00", "1", 30, 1);
        TestData.insert("uf_jcl_kq_bcxx_dt1", "mainid,bdlx,kssj,jssj,ksdk,jsdk,tqdkfzs", 3, "0", "09:00", "18:00", "1", "1", 60);
        TestData.schedule(TestData.USER, yesterday, "3");
        TestData.clockIn(TestData.USER, yesterday, "09:20:00", "18:10:00");
        Map<String, Object> result = analyse();
        assertEquals("11", result.get("xm1"));
        assertEquals("10", result.get("sc1"));
        assertEquals("", result.get("xm2"));
    }

    /**
     * Neither end of the segment has ksdk or jsdk set to 1, and no clock record exists at all. The
     * row still records class 3 with no item and cqzt 0.
     */
    @Test
    public void classWithoutClockPointsIsRecordedWithoutItems() {
        TestData.insert("uf_jcl_kq_bcxx", "id,edsc,bcsdxx,sfdx", 3, 8, "09:00-18:00", "0");
        TestData.insert("uf_jcl_kq_bcxx_dt1", "mainid,bdlx,kssj,jssj,ksdk,jsdk", 3, "0", "09:00", "18:00", "0", "0");
        TestData.schedule(TestData.USER, yesterday, "3");
        Map<String, Object> result = analyse();
        assertEquals("3", result.get("bc"));
        assertEquals("", result.get("xm1"));
        assertEquals("0", result.get("cqzt"));
    }

    /**
     * Class 2 adds an 18:00-20:00 segment, and the 20:10 clock-out earns item 14 with duration 2.
     * The uf_jcl_kq_jbjg row links back through lyid to the result row, and its times are 18:00
     * and 20:00 rather than the 18:02 and 20:10 clocks. A uf_jcl_kq_jqye row is linked the same
     * way.
     */
    @Test
    public void overtimeSegmentRecordsItemAndLinkedOvertimeResult() {
        TestData.schedule(TestData.USER, yesterday, "2");
        TestData.clockIn(TestData.USER, yesterday, "08:55:00", "18:02:00", "20:10:00");
        Map<String, Object> result = analyse();
        assertEquals("14", result.get("xm1"));
        assertEquals("2", result.get("sc1"));
        Map<String, Object> overtime = DbTools.getSqlToMap("select * from uf_jcl_kq_jbjg where jbry=?", TestData.USER);
        assertEquals(result.get("id"), overtime.get("lyid"));
        assertEquals("18:00", overtime.get("sjkssj"));
        assertEquals("20:00", overtime.get("sjjssj"));
        assertEquals(result.get("id"), DbTools.getSqlToMap("select lyid from uf_jcl_kq_jqye where ygid=?", TestData.USER).get("lyid"));
    }

    /**
     * Two overtime plans fall on the same day, 07:00-09:00 and 18:00-20:00, covered by clocks at
     * 06:55 and 20:05. Each plan gets its own item-14 column and its own uf_jcl_kq_jbjg row with
     * the same lyid.
     */
    @Test
    public void everyOvertimePlanOfTheDayIsRecorded() {
        TestData.schedule(TestData.USER, yesterday, "1");
        TestData.clockIn(TestData.USER, yesterday, "06:55:00", "18:00:00", "20:05:00");
        TestData.insert("uf_jcl_kq_jbjh", "id,jblx", 1, 14);
        TestData.insert("uf_jcl_kq_jbjh_dt1", "mainid,jbry,ksrq,kssj,jsrq,jssj", 1, TestData.USER, yesterday, "07:00", yesterday, "09:00");
        TestData.insert("uf_jcl_kq_jbjh_dt1", "mainid,jbry,ksrq,kssj,jsrq,jssj", 1, TestData.USER, yesterday, "18:00", yesterday, "20:00");
        Map<String, Object> result = analyse();
        assertEquals("14", result.get("xm1"));
        assertEquals("14", result.get("xm2"));
        assertEquals(2, DbTools.getSqlToList("select id from uf_jcl_kq_jbjg where lyid=?", result.get("id")).size());
    }

    /**
     * 09:00-10:00 and 10:00-11:00 join at 10:00 into 09:00-11:00, yet 10:00-12:00 is not folded in
     * even though it overlaps. So two periods remain, and the first ends at 11:00.
     */
    @Test
    public void leavesAndTripsStartingWhereAnotherEndsAreMerged() {
        List<Map<String, Object>> periods = Lists.newArrayList(period("09:00", "10:00"), period("10:00", "11:00"), period("10:00", "12:00"));
        List<Map<String, Object>> merged = ServiceUtil.getService(AttendanceAnalysisWrapper.class).mergeAskForLeaveAndEvctionSchedule(periods, yesterday);
        assertEquals(2, merged.size());
        assertEquals("11:00", merged.get(0).get("dtjssj"));
    }

    private static Map<String, Object> period(String kssj, String jssj) {
        Map<String, Object> period = Maps.newHashMap();
        period.put("dtkssj", kssj);
        period.put("dtjssj", jssj);
        return period;
    }

    /**
     * Seeds a row whose xm1 to xm8 are all filled, then adds item 10 through the command with an
     * empty classInfo. xm8 still reads 8 afterwards, so no filled column is overwritten. null is
     * passed as the CommandContext.
     */
    @Test
    public void noClassItemIsNotWrittenPastTheEighthItemColumn() {
        TestData.insert("uf_jcl_kq_cqjg", "ygid,rq,xm1,xm2,xm3,xm4,xm5,xm6,xm7,xm8", TestData.USER, yesterday, 1, 2, 3, 4, 5, 6, 7, 8);
        Map<String, Object> params = Maps.newHashMap();
        params.put("userId", TestData.USER);
        params.put("date", yesterday);
        params.put("item", "10");
        params.put("classInfo", Lists.newArrayList());
        new UpdateAttendanceResultsCmd(params).execute(null);
        assertEquals("8", DbTools.getSqlToMap("select xm8 from uf_jcl_kq_cqjg").get("xm8"));
    }

    /**
     * A uf_pbjg row with an empty bcxx and sfxx 1 is written with no item. The same run also
     * analyses the day two back, which has no schedule, and that day gets the no-scheduling item.
     */
    @Test
    public void restDayAndDayWithoutSchedulingAreRecordedWithoutClass() {
        TestData.insert("uf_pbjg", "pblx,pbdx,bcrq,bcxx,rqlx,sfxx", "0", TestData.USER, yesterday, "", "2", "1");
        Map<String, Object> rest = analyse();
        assertEquals("1", rest.get("sfxx"));
        assertEquals("2", rest.get("rqlx"));
        assertEquals("", rest.get("xm1"));
        Map<String, Object> noScheduling = DbTools.getSqlToMap("select * from uf_jcl_kq_cqjg where ygid=? and rq=?", TestData.USER, DateUtil.getCurrentDateMinusDay(2));
        assertEquals(SystemItemEnum.NO_SCHEDULING.getKey(), noScheduling.get("xm1"));
    }
}
