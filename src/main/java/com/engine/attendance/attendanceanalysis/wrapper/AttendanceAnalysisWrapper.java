/*
 * Runs the daily attendance analysis for one user. It groups clock-in records by sign date, reads
 * the user's schedule after shift swaps, and analyses each target day. For each day, `analysis`
 * either writes an early result (no schedule, a missed clock-in, or a full-day leave or evection)
 * or does the full pass. The full pass turns the day's partial leave and evection rows into extra
 * timed segments and joins segments that meet end to start. It then runs the sorted schedule and
 * those segments through a chain of UpdateAttendanceResultWrapper steps that share one parameter
 * map, `recordAbnormalParam`. Each step replaces `abnormalClockInList` in that map with what is
 * left after its own offsets, so the steps must run in order. Every path ends in exactly one
 * write, either through `recordNoClass` or through `utilService.recordItem`.
 */
package com.engine.attendance.attendanceanalysis.wrapper;

import com.engine.attendance.attendanceanalysis.service.ForgetClockInService;
import com.engine.attendance.attendanceanalysis.service.UtilService;
import com.engine.attendance.attendanceanalysis.service.impl.ForgetClockInServiceImpl;
import com.engine.attendance.attendanceanalysis.service.impl.UtilServiceImpl;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class AttendanceAnalysisWrapper extends Service {
    private static final Logger log = LoggerFactory.getLogger(AttendanceAnalysisWrapper.class);

    /**
     * The three collaborators below are looked up once when the instance is built. Every analysis
     * path goes through them for reads, the per-stage calculations and the final record write.
     */
    private UtilService utilService = ServiceUtil.getService(UtilServiceImpl.class);
    private ForgetClockInService forgetClockInService = ServiceUtil.getService(ForgetClockInServiceImpl.class);

    private UpdateAttendanceResultWrapper updateAttendanceResultWrapper = ServiceUtil.getService(UpdateAttendanceResultWrapper.class);

    /**
     * Analyses yesterday and then the day before, for one user. It uses a single schedule lookup
     * and a single grouping of the supplied clock-in rows for both days.
     */
    public void attendanceAnalysis(String userId, List<Map<String, Object>> dataList, List<Map<String,Object>> attendanceItems) {
        log.info("***********analysis userId:{} start***********", userId);
        log.info("clockInTimeDate : [{}]", dataList);

        // All three dates count back from the current date. The three-days-back date only sets the
        // start of the schedule query window and is never analysed itself.
        String beforeThreeDayDate = DateUtil.getCurrentDateMinusDay(3);
        String beforeTwoDayDate = DateUtil.getCurrentDateMinusDay(2);
        String beforeOneDayDate = DateUtil.getCurrentDateMinusDay(1);

        Map<String, List<Map<String, Object>>> collect = Maps.newHashMap();
        // With null or empty input, `collect` stays an empty map rather than null. Rows without a
        // signdate are grouped under the empty-string key, because `null2String` is applied first.
        if(dataList != null && dataList.size() > 0) {
            collect = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("signdate"))));
        }

        //获得调班之后的排版信息
        Map<String, Object> classesParamMap = Maps.newHashMap();
        classesParamMap.put("tableName", "uf_pbjg");
        classesParamMap.put("startDate", beforeThreeDayDate);
        classesParamMap.put("endDate", beforeOneDayDate);
        classesParamMap.put("pblx", "0");
        classesParamMap.put("pbdx", userId);
        classesParamMap.put("current", "1");
        classesParamMap.put("pageSize", 10);
        classesParamMap.put("recurrence", 1);
        classesParamMap.put("attendanceItems", attendanceItems);
        // The result is expected to hold both `schedulingResultsMap` and `schedulingMapBydate`,
        // each keyed by date string. A date missing from them reaches `analysis` as a null
        // schedule and takes its no-schedule branch.
        Map<String, Object> schedulMap = utilService.getSchedulingInFormation(classesParamMap);
        Map<String, List<Map<String, Object>>> schedulingResultsMap = (Map<String, List<Map<String, Object>>>)schedulMap.get("schedulingResultsMap");
        Map<String, List<Map<String, Object>>> schedulingMapBydate = (Map<String, List<Map<String, Object>>>) schedulMap.get("schedulingMapBydate");

        //获取单次打卡时间
        Map<String, Object> getClockTimeParam = Maps.newHashMap();
        getClockTimeParam.put("date", beforeOneDayDate);
        getClockTimeParam.put("clockInTimeCollect", collect);
        getClockTimeParam.put("schedulingResultCollect", schedulingResultsMap);
        log.info("getClockTimeParam : [{}]", getClockTimeParam);
        List<Map<String, Object>> beforeOneDayClockInTimeList = utilService.getClockInTime(getClockTimeParam);
        log.info("beforeOneDayClockInTimeList : [{}]", beforeOneDayClockInTimeList);
        // Yesterday is analysed first. Each `analysis` call writes its own record, so the two days
        // do not depend on each other's results.
        analysis(userId, beforeOneDayDate, beforeOneDayClockInTimeList, schedulingResultsMap.get(beforeOneDayDate), attendanceItems,schedulingMapBydate.get(beforeOneDayDate));


        /*---------------------当前天数-2------------------------*/
        //获取单次打卡时间
        getClockTimeParam.put("date", beforeTwoDayDate);
        // Only the `date` entry of the shared parameter map changes here. The grouped clock-ins
        // and the schedule map from the first call are reused unchanged.
        List<Map<String, Object>> beforeTwoDayClockInTimeList = utilService.getClockInTime(getClockTimeParam);
        log.info("beforeTwoDayClockInTimeList : [{}]", beforeTwoDayClockInTimeList);
        analysis(userId, beforeTwoDayDate, beforeTwoDayClockInTimeList, schedulingResultsMap.get(beforeTwoDayDate), attendanceItems,schedulingMapBydate.get(beforeTwoDayDate));

    }

    /**
     * Single-day form of `attendanceAnalysis`. The caller supplies both the date and a
     * `schedulMap` already shaped like the one `getSchedulingInFormation` returns, so no schedule
     * query is made here.
     */
    public void attendanceAnalysisForApi(String userId, String analysisDate, List<Map<String, Object>> dataList, List<Map<String,Object>> attendanceItems, Map<String, Object> schedulMap){
        log.info("***********analysis userId:{} start***********", userId);
        log.info("clockInTimeDate : [{}]", dataList);

        Map<String, List<Map<String, Object>>> collect = Maps.newHashMap();
        if(dataList != null && dataList.size() > 0) {
            collect = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("signdate"))));
        }

        Map<String, List<Map<String, Object>>> schedulingResultsMap = (Map<String, List<Map<String, Object>>>)schedulMap.get("schedulingResultsMap");
        Map<String, List<Map<String, Object>>> schedulingMapBydate = (Map<String, List<Map<String, Object>>>) schedulMap.get("schedulingMapBydate");

        //获取单次打卡时间
        Map<String, Object> getClockTimeParam = Maps.newHashMap();
        getClockTimeParam.put("date", analysisDate);
        getClockTimeParam.put("clockInTimeCollect", collect);
        getClockTimeParam.put("schedulingResultCollect", schedulingResultsMap);
        log.info("getClockTimeParam : [{}]", getClockTimeParam);
        List<Map<String, Object>> clockInTimeList = utilService.getClockInTime(getClockTimeParam);
        analysis(userId, analysisDate, clockInTimeList, schedulingResultsMap.get(analysisDate), attendanceItems, schedulingMapBydate.get(analysisDate));
    }



    /**
     * Works out and records the attendance result of one user for one date. `scheduleResult` holds
     * that date's schedule segments, and `scheduleList` is passed on only in the no-schedule case.
     * `recordParam` collects what the final `recordItem` write needs, and every return path writes
     * through it exactly once.
     */
    public void analysis(String userId, String analysisDate, List<Map<String, Object>> clockInTimeList, List<Map<String, Object>> scheduleResult, List<Map<String,Object>> attendanceItems, List<Map<String, Object>> scheduleList) {
        Map<String, Object> recordParam = Maps.newHashMap();
        Map<String, String> formModeIdMap = Utils.getFormmodeIdMap();
        recordParam.put("userId", userId);
        recordParam.put("analysisDate", analysisDate);
        recordParam.put("classInfo", scheduleResult);
        recordParam.put("formmodeIdMap", formModeIdMap);
        // Starts at zero, so the early-exit records below carry a zero duration. Only the full
        // pass overwrites it.
        recordParam.put("attendanceDuration", 0);
        recordParam.put("modeId", formModeIdMap.get("uf_jcl_kq_cqjg"));
        //为空则表示无排班或该工作日不需要排班
        if(scheduleResult == null || scheduleResult.size() == 0){
            // No segments for the date: the no-class record is written and the leave, evection and
            // clock-in steps are skipped.
            Map<String, Object> params = Maps.newHashMap();
            params.put("userId", userId);
            params.put("date", analysisDate);
            params.put("modeId", formModeIdMap.get("uf_jcl_kq_cqjg"));
            params.put("scheduleList", scheduleList);
            updateAttendanceResultWrapper.recordNoClass(params);
            return;
        }
        // Read from the first segment before sorting. `recordAbnormalParam` reads `rqlx` again
        // after the sort.
        recordParam.put("rqlx", scheduleResult.get(0).get("rqlx"));

        // Keeps only segments whose start or end is flagged as needing a clock-in.
        List<Map<String,Object>> needClockInSchedule = scheduleResult.stream().filter(e -> CheckBoxEnum.CHECKED.getKey().equals(e.get("ksdk")) || CheckBoxEnum.CHECKED.getKey().equals(e.get("jsdk"))).collect(Collectors.toList());

        //需要打卡而无打卡记录，记录漏卡结果返回
        if((clockInTimeList == null || clockInTimeList.size() == 0) && needClockInSchedule.size() > 0){
            // The missed-clock-in record is written only when there are no clock-ins and at least
            // one segment needs one. With no clock-ins and no segment needing one, the full pass
            // still runs with an empty list.
            recordParam.put("cqzt", 0);
            recordParam.put("recordData", forgetClockInService.forgetClockInAllDays());
            utilService.recordItem(recordParam);
            return;
        }

        //获得请假信息
        //从明细表中查出请假数据
        String sql = "select a.qjry,a.jqlx,a.cxjqj,b.ksrq,b.kssj,b.jsrq,b.jssj,b.qjsc,b.qtj,b.btj from uf_jcl_kq_qjjl a " +
                "left join uf_jcl_kq_qjjl_dt1 b " +
                "on a.id = b.mainid " +
                "where a.qjry=? and b.ksrq=? and (b.cxqj=0 or b.cxqj is null)";
        // Returns only detail rows that start on the analysis date and whose `cxqj` is 0 or null.
        // Leave rows with another start date are not considered for this day.
        List<Map<String, Object>> askForLeaveList = DbTools.getSqlToList(sql, userId, analysisDate);
        log.info("askForLeaveList :{}", askForLeaveList);
        Map<String, Map<String, Object>> askForLeaveItems = Maps.newHashMap();
        //查询出公出项目
        sql = "select b.ccr,a.cclx,a.ccsd,b.ksrq,b.jsrq,b.kssj,b.jssj,b.ccsc,b.qtcc,b.btcc,b.cxcc from uf_jcl_kq_ccjl a " +
                "left join uf_jcl_kq_ccjl_dt1 b on a.id = b.mainid " +
                "where b.ccr=? and b.ksrq=? and (b.cxcc=0 or b.cxcc is null)";
        List<Map<String, Object>> evectionList = DbTools.getSqlToList(sql, userId,analysisDate);
        log.info("evectionList :{}", evectionList);
        Map<String, Map<String, Object>> evectionItems = Maps.newHashMap();
        // `sql` is reused from here on as the item-settings query by id. Both the leave loop and
        // the evection loop below run it, once per row.
        sql = "select hsl,hsdw,lgsbxydk,tqlghlfzs,fgsbxydk,thfghlfzs,tybcndbjlhbjs,zdycbcndfgzsd,zdycrqqjndxxb,zysd from uf_jcl_kq_kqxm where id=?";

        //请假公出信息转成排班信息
        List<Map<String, Object>> askForLeaveAndEvctionSchedule = Lists.newArrayList();
        // Each leave row either ends the analysis as a full-day leave or becomes a timed segment
        // shaped like a schedule entry. These segments are later matched against clock-ins next to
        // the real schedule.
        for(Map<String, Object> askForLeaveData : askForLeaveList) {
            Map<String, Object> askForLeaveItem = DbTools.getSqlToMap(sql, askForLeaveData.get("jqlx"));
            //全天请假，直接记录请假项，考勤结果为正常
            if(CheckBoxEnum.CHECKED.getKey().equals(askForLeaveData.get("qtj"))){
                // A full-day leave writes one item for the first segment's `edsc` and returns at
                // once. Segments already built from earlier rows, and all evection rows, are then
                // ignored.
                List<Map<String, Object>> resultList = Lists.newArrayList();
                Map<String, Object> resultMap = Maps.newHashMap();
                resultMap.put("item", askForLeaveData.get("jqlx"));
                resultMap.put("itemduration", scheduleResult.get(0).get("edsc"));
                resultList.add(resultMap);
                recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
                recordParam.put("recordData", resultList);
                utilService.recordItem(recordParam);
                return;
            }
            // Item settings are keyed by leave type, so several rows of the same type share one
            // entry.
            askForLeaveItems.put(askForLeaveData.get("jqlx").toString(), askForLeaveItem);
            // A copy is taken because `scheduleResult` is reassigned at the sort below. It is
            // therefore not effectively final and cannot be captured by the anonymous map class.
            List<Map<String, Object>> finalScheduleResult = scheduleResult;
            // `bcxx`, `bcsdxx` and `edsc` come from the first schedule segment, the times come
            // from the leave row, and the clock-in flags and hour values come from the item
            // settings. The start flag takes `fgsbxydk` and the end flag takes `lgsbxydk`. Both
            // early and late clock-in windows are fixed at "60".
            Map<String, Object> askForLeaveMap =  new HashMap<String, Object>(){{
                put("bcxx", finalScheduleResult.get(0).get("bcxx"));
                put("bcsdxx", finalScheduleResult.get(0).get("bcsdxx"));
                put("edsc", finalScheduleResult.get(0).get("edsc"));
                put("bdlx", ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey());
                put("dtkssj", askForLeaveData.get("kssj"));
                put("dtjssj", askForLeaveData.get("jssj"));
                put("ksdk", askForLeaveItem.get("fgsbxydk"));
                put("jsdk", askForLeaveItem.get("lgsbxydk"));
                put("tqdkfzs", "60");
                put("thdkfzs","60");
                put("tqlghlfzs", askForLeaveItem.get("tqlghlfzs"));
                put("thfghlfzs", askForLeaveItem.get("thfghlfzs"));
            }};
            // The segment is kept only when both the start and end times are non-empty. The item
            // settings are registered above even when the segment is dropped.
            if(!"".equals(Util.null2String(askForLeaveData.get("kssj"))) && !"".equals(Util.null2String(askForLeaveData.get("jssj")))) {
                askForLeaveAndEvctionSchedule.add(askForLeaveMap);
            }

        }

        // Evection rows follow the same steps as leave rows: a full-day flag writes one item and
        // returns, and otherwise a segment of type EVECTION is built from the item settings.
        for(Map<String, Object> evectionData : evectionList){
            Map<String, Object> evectionItem = DbTools.getSqlToMap(sql, evectionData.get("cclx"));
            if(CheckBoxEnum.CHECKED.getKey().equals(evectionData.get("qtcc"))){
                List<Map<String, Object>> resultList = Lists.newArrayList();
                Map<String, Object> resultMap = Maps.newHashMap();
                resultMap.put("item", evectionData.get("cclx"));
                resultMap.put("itemduration", scheduleResult.get(0).get("edsc"));
                resultList.add(resultMap);
                recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
                recordParam.put("recordData", resultList);
                utilService.recordItem(recordParam);
                return;
            }
            evectionItems.put(evectionData.get("cclx").toString(), evectionItem);
            List<Map<String, Object>> finalScheduleResult = scheduleResult;
            Map<String, Object> evectionMap =  new HashMap<String, Object>(){{
                put("bcxx", finalScheduleResult.get(0).get("bcxx"));
                put("bcsdxx", finalScheduleResult.get(0).get("bcsdxx"));
                put("edsc", finalScheduleResult.get(0).get("edsc"));
                put("bdlx", ClassSegmentTypeEnum.EVECTION.getKey());
                put("dtkssj", evectionData.get("kssj"));
                put("dtjssj", evectionData.get("jssj"));
                put("ksdk", evectionItem.get("fgsbxydk"));
                put("jsdk", evectionItem.get("lgsbxydk"));
                put("tqdkfzs", "60");
                put("thdkfzs","60");
                put("tqlghlfzs", evectionItem.get("tqlghlfzs"));
                put("thfghlfzs", evectionItem.get("thfghlfzs"));
            }};
            // As with leave, a segment without both times is not added. Leave and evection
            // segments share one list, so the merge below can join one kind to the other.
            if(!"".equals(Util.null2String(evectionData.get("kssj"))) && !"".equals(Util.null2String(evectionData.get("jssj")))) {
                askForLeaveAndEvctionSchedule.add(evectionMap);
            }
        }
        //排班按开始时间排序
        scheduleResult = scheduleResult.stream().sorted(Comparator.comparing(e -> DateUtil.getTime(analysisDate + " " + e.get("dtkssj")).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());

        //合并首尾相接的请假、公出时段
        if(askForLeaveAndEvctionSchedule.size() > 0){
            // Called only when there is something to merge; an empty list is passed on as it is.
            askForLeaveAndEvctionSchedule = mergeAskForLeaveAndEvctionSchedule(askForLeaveAndEvctionSchedule, analysisDate);
        }

        //获得打卡时间段
        Map<String, Object> clcokInTimeDataParam = Maps.newHashMap();
        clcokInTimeDataParam.put("analysisDate", analysisDate);
        clcokInTimeDataParam.put("scheduleResult", scheduleResult);
        clcokInTimeDataParam.put("clockInTimeList", clockInTimeList);
        clcokInTimeDataParam.put("askForLeaveAndEvctionSchedule", askForLeaveAndEvctionSchedule);
        // Combines the sorted schedule, the raw clock-ins and the merged leave/evection segments
        // into clock-in point data. That data feeds the abnormal-clock-in stage and the recorded
        // clock-in times.
        List<Map<String, Map<String, Object>>> clcokInTimeData = utilService.getClockInPointCmd(clcokInTimeDataParam);

        Map<String, Object> recordAbnormalParam = Maps.newHashMap();
        recordAbnormalParam.put("clcokInTimeList", clcokInTimeData);
        recordAbnormalParam.put("attendanceItems", attendanceItems);
        recordAbnormalParam.put("scheduleResult", scheduleResult);
        recordAbnormalParam.put("analysisDate", analysisDate);
        recordAbnormalParam.put("userId", userId);
        recordAbnormalParam.put("rqlx", scheduleResult.get(0).get("rqlx"));
        recordAbnormalParam.put("formmodeIdMap", formModeIdMap);
        log.info("recordAbnormalParam clcokInTimeList:{},attendanceItems size :{},scheduleResult :{},analysisDate:[{}],userId:[{}],rqlx:[{}],modeId:[{}]", clcokInTimeData, attendanceItems.size(), scheduleResult, analysisDate, userId, scheduleResult.get(0).get("rqlx"));

        // The leave and evection rows and their item-settings maps are passed on, so the later
        // stages can offset anomalies without querying again.
        recordAbnormalParam.put("askForLeaveList", askForLeaveList);
        recordAbnormalParam.put("askForLeaveItems", askForLeaveItems);
        recordAbnormalParam.put("evectionList", evectionList);
        recordAbnormalParam.put("evectionItems", evectionItems);
        //打卡异常计算
        List<Map<String, Object>> abnormalClockInList = updateAttendanceResultWrapper.recordAbnormalClockIn(recordAbnormalParam);
        recordAbnormalParam.put("abnormalClockInList", abnormalClockInList);

        //请假异常处理
        Map<String, Object> vactionMap = updateAttendanceResultWrapper.recordAskForLeave(recordAbnormalParam);
        // The leave stage returns its own items under `resultList` and a reduced anomaly list
        // under `abnormalClockInList`. The reduced list replaces the stored one, so the evection
        // stage only sees what leave did not cover.
        List<Map<String, Object>> abnormalClockInListByAskForLeave = (List<Map<String, Object>>) vactionMap.get("abnormalClockInList");
        List<Map<String, Object>> vactionList = (List<Map<String, Object>>) vactionMap.get("resultList");
        recordAbnormalParam.put("offsetAskForLeaveAnomaly",vactionMap.get("offsetAskForLeaveAnomaly"));
        log.info("请假后消除的异常 : [{}]", vactionMap.get("offsetAskForLeaveAnomaly"));
        recordAbnormalParam.put("abnormalClockInList", abnormalClockInListByAskForLeave);

        //出差外出异常处理
        Map<String, Object> recordEvection = updateAttendanceResultWrapper.recordEvection(recordAbnormalParam);
        // After this step, `abnormalClockInList` in the shared map holds only anomalies that
        // neither leave nor evection offset. The overtime and duration calculations that follow
        // read this final state.
        List<Map<String, Object>> abnormalClockInListByEvction = (List<Map<String, Object>>)recordEvection.get("abnormalClockInList");
        List<Map<String, Object>> evectionResultList = (List<Map<String, Object>>) recordEvection.get("resultList");
        recordAbnormalParam.put("abnormalClockInList", abnormalClockInListByEvction);
        recordAbnormalParam.put("offsetEvectionAnomaly", recordEvection.get("offsetEvectionAnomaly"));
        log.info("出差外出后消除的异常 : [{}]", recordEvection.get("offsetEvectionAnomaly"));

        //记录加班时长
        List<Map<String, Object>> recordWorkOverTime = updateAttendanceResultWrapper.recordWorkOverTime(recordAbnormalParam);

        //计算出勤时长
        double attendanceDuration = utilService.computeAttendanceDuration(recordAbnormalParam);

        // The record combines leave items, evection items, the remaining anomalies and overtime
        // items, in that order.
        List<Map<String, Object>> recordData = Lists.newArrayList();
        recordData.addAll(vactionList);
        recordData.addAll(evectionResultList);
        recordData.addAll(abnormalClockInListByEvction);
        recordData.addAll(recordWorkOverTime);
        recordParam.put("recordData", recordData);
        recordParam.put("recordDataTime", utilService.getNeedRecordClockInTime(clcokInTimeData));
        recordParam.put("attendanceDuration", attendanceDuration);
        log.info("recordParam : {}", recordParam);

        // The status flag is CHECKED when any anomaly remains after the leave and evection
        // offsets, and UNCHECKED otherwise.
        if(abnormalClockInListByEvction.size() > 0){
            recordParam.put("cqzt", CheckBoxEnum.CHECKED.getKey());
        }else{
            recordParam.put("cqzt",  CheckBoxEnum.UNCHECKED.getKey());
        }
        utilService.recordItem(recordParam);
    }

    /**
     * Sorts the segments by start time, then joins every segment whose start string equals another
     * segment's end string. The joined segment takes the later one's end time, end clock-in flag
     * and `thfghlfzs`. For example, 09:00–10:00, 10:00–11:00 and 11:00–12:00 become a single
     * 09:00–12:00 segment. Only exactly equal strings join, so "10:00" and "10:00:00" stay apart.
     * The maps in the input list are changed in place.
     */
    public List<Map<String, Object>> mergeAskForLeaveAndEvctionSchedule(List<Map<String, Object>> askForLeaveAndEvctionSchedule, String analysisDate){
        askForLeaveAndEvctionSchedule = askForLeaveAndEvctionSchedule.stream().sorted(Comparator.comparing(e -> DateUtil.getTime(analysisDate + " " + e.get("dtkssj")).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());
        for(int i = 0; i < askForLeaveAndEvctionSchedule.size() - 1; i++){
            String beforeDtkssj = askForLeaveAndEvctionSchedule.get(i).get("dtkssj").toString();
            String beforeDtjssj = askForLeaveAndEvctionSchedule.get(i).get("dtjssj").toString();
            for(int j = i + 1; j < askForLeaveAndEvctionSchedule.size(); j++){
                String dtkssj = askForLeaveAndEvctionSchedule.get(j).get("dtkssj").toString();
                String dtjssj = askForLeaveAndEvctionSchedule.get(j).get("dtjssj").toString();
                // Looks for a segment that starts where segment i ends. The scan goes forward
                // only, which works because the list is sorted by start time.
                if(beforeDtjssj.equals(dtkssj)){
                    askForLeaveAndEvctionSchedule.get(i).put("dtjssj", dtjssj);
                    askForLeaveAndEvctionSchedule.get(i).put("jsdk", askForLeaveAndEvctionSchedule.get(j).get("jsdk"));
                    askForLeaveAndEvctionSchedule.get(i).put("thfghlfzs", askForLeaveAndEvctionSchedule.get(j).get("thfghlfzs"));
                    // Removal is by object; the list shrinks, so the outer bound `size() - 1` is
                    // re-read each pass.
                    askForLeaveAndEvctionSchedule.remove(askForLeaveAndEvctionSchedule.get(j));
                    // Steps i back so that the loop's `i++` revisits the same, now longer,
                    // segment. In the example, i stays at 0 while 10:00–11:00 and then 11:00–12:00
                    // are absorbed. The loop ends once the size reaches 1.
                    i--;
                    break;
                }
            }

        }
        return askForLeaveAndEvctionSchedule;
    }



}
