/*
 * Matches clock records to the clock points of one attendance date's schedule. execute first
 * reconciles the start and end clock flags (ksdk, jsdk) of the schedule with the leave and
 * business-trip segments. It then merges those segments into the schedule in time order and builds
 * needClockDateList, the ordered "analysisDate time" points that need a record. getClockInPoint
 * pairs each point with a record from Utils.getNearestClcokInTimeCmd inside a window bounded by
 * the neighbouring points, applies the sfdx flexible-start rule, and settles records claimed by
 * two adjacent points. getNextClockTime and getBeforeClockTime find those neighbours by exact
 * string match, so every point string must be built exactly as needClockDateList entries are.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.ClockPointEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DateUtil;
import com.engine.common.util.Utils;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 计算打卡时间点
 */
public class GetClockInPointCmd extends AbstractCommonCommand<Map<String, Object>> {
	private static final Logger log = LoggerFactory.getLogger(GetClockInPointCmd.class);

	/**
	 * The map must hold the three lists read in execute (it calls size() or stream() on each), and
	 * the schedule and leave maps inside them are changed in place.
	 */
	public GetClockInPointCmd(Map<String, Object> params) {
		this.params = params;
	}

	@Override
	public BizLogContext getLogContext() {
		// No business log context is supplied for this command.
		return null;
	}

	/**
	 * The steps depend on their order. Coverage flags are computed before covered points are
	 * unchecked. Leave segments are merged and sorted before needClockDateList is built. The
	 * single-point fallback edits that list before getClockInPoint reads it. The result map holds
	 * one entry, clcokInTimeData.
	 */
	@Override
	public Map<String, Object> execute(CommandContext commandContext) {
		Map<String, Object> resultMap = Maps.newHashMap();
		//考勤日期
		String analysisDate = Util.null2String(params.get("analysisDate"));
		//生效的日程
		List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
		//打卡记录
		List<Map<String, Object>> clockInTimeList = (List<Map<String, Object>>) params.get("clockInTimeList");
		//请假和出差布点
		List<Map<String, Object>> askForLeaveAndEvctionScheduleList = (List<Map<String, Object>>) params.get("askForLeaveAndEvctionSchedule");

		// Drops the three rest and dining segment types. The kept maps are the same objects as in
		// scheduleResult, so flags later changed on scheduleResult show through here.
		List<Map<String, Object>> needClockInList = scheduleResult.stream().filter(e -> !ClassSegmentTypeEnum.REST_AND_DINE.getKey().equals(e.get("bdlx")) && !ClassSegmentTypeEnum.REST_PERIOD.getKey().equals(e.get("bdlx")) && !ClassSegmentTypeEnum.DINING_PERIOD.getKey().equals(e.get("bdlx"))).collect(Collectors.toList());
		log.info("未重新计算卡点时 "+"老的scheduleResult : [{}],askForLeaveAndEvctionScheduleList:[{}]",scheduleResult,askForLeaveAndEvctionScheduleList);
		// Both flags can only become true inside the block below, which requires a non-empty
		// needClockInList. So the get(0) and get(size-1) calls in the single-point fallback are
		// reached only when that list has entries.
		boolean ifStartNeedClock=false;
		boolean ifEndNeedClock= false;
		// Computes the span of clock-bearing segments. For each leave it clears start or end flags
		// that fall at or outside that span, and records whether a leave covering the shift's
		// start or end should give a work point back its clock requirement.
		if(needClockInList.size()>0&&askForLeaveAndEvctionScheduleList.size()>0){
			// The span starts at the first kept segment's start on analysisDate; the kept order is
			// taken as given.
			String startTime=analysisDate+" "+needClockInList.get(0).get("dtkssj").toString();
			//结束点取最后一个需打卡布点的结束时间，跨天则顺延一天
			String endStartTime=analysisDate+" "+needClockInList.get(needClockInList.size()-1).get("dtkssj").toString();
			String endTime=analysisDate+" "+needClockInList.get(needClockInList.size()-1).get("dtjssj").toString();
			// A start later than the end means the last segment runs past midnight, e.g.
			// 22:00-06:00 gives an end of 06:00 on the next day.
			if(DateUtil.getTime(endStartTime).compareTo(DateUtil.getTime(endTime))>0){
				endTime=DateUtil.AfterDay(analysisDate,1)+" "+needClockInList.get(needClockInList.size()-1).get("dtjssj");
			}
			// Each leave map is modified in place; these flags later decide whether the leave's
			// own start and end become clock points.
			for(Map<String,Object> askForLeaveAndEvctionSchedule:askForLeaveAndEvctionScheduleList){
				String dtkssj=analysisDate+" "+askForLeaveAndEvctionSchedule.get("dtkssj");
				String dtjssj=analysisDate+" "+askForLeaveAndEvctionSchedule.get("dtjssj");
				if(DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(dtjssj))>0){
					dtjssj=DateUtil.AfterDay(analysisDate,1)+" "+askForLeaveAndEvctionSchedule.get("dtjssj");
				}
				// A leave starting at or before the span start, or at or after the span end, gets
				// no start point of its own.
				if(DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(startTime))<=0||DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(endTime))>=0){
					askForLeaveAndEvctionSchedule.put("ksdk",CheckBoxEnum.UNCHECKED.getKey());
				}
				// Likewise, a leave ending at or after the span end, or at or before the span
				// start, gets no end point.
				if(DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(endTime))>=0||DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(startTime))<=0){
					askForLeaveAndEvctionSchedule.put("jsdk",CheckBoxEnum.UNCHECKED.getKey());
				}
				// A leave that begins at or before the span start and ends strictly inside the
				// span sets ifStartNeedClock when it reaches the end of any segment whose start
				// flag is checked. Example: segments 09:00-12:00 and 13:00-18:00 with leave
				// 08:00-12:00; 12:00 >= 12:00 sets the flag.
				if(DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(startTime))<=0&&DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(endTime))<0&&DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(startTime))>0){
					for(Map<String,Object> needClockMap:needClockInList){
						String	kssj=analysisDate+" "+needClockMap.get("dtkssj");
						String jssj=analysisDate+" "+needClockMap.get("dtjssj");
						if(DateUtil.getTime(kssj).compareTo(DateUtil.getTime(jssj))>0){
							jssj=DateUtil.AfterDay(analysisDate,1)+" "+needClockMap.get("dtjssj");
						}
						if(CheckBoxEnum.CHECKED.getKey().equals(needClockMap.get("ksdk"))&&DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(jssj))>=0){
							ifStartNeedClock=true;
						}
					}
				}
				// Mirror case: a leave starting strictly inside the span and running to or past
				// its end sets ifEndNeedClock when it starts at or before the start of any segment
				// whose end flag is checked. Here the segment start is not shifted across
				// midnight.
				if(DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(startTime))>0&&DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(endTime))>=0&&DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(endTime))<0){
					for(Map<String,Object> needClockMap:needClockInList){
						String	kssj=analysisDate+" "+needClockMap.get("dtkssj");
						if(CheckBoxEnum.CHECKED.getKey().equals(needClockMap.get("jsdk"))&&DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(kssj))<=0){
							ifEndNeedClock=true;
						}
					}
				}
			}
		}
		// For each leave, collects the work points (segment starts and ends, rest types excluded)
		// inside the leave's closed interval, then unchecks those the leave makes unnecessary.
		for(Map<String,Object> askForLeaveAndEvctionMap:askForLeaveAndEvctionScheduleList){
			String evctiondtkssj=analysisDate+" "+ Util.null2String(askForLeaveAndEvctionMap.get("dtkssj"));
			String evctionksdk= Util.null2String(askForLeaveAndEvctionMap.get("ksdk"));

			String evctiondtjssj=analysisDate+" "+ Util.null2String(askForLeaveAndEvctionMap.get("dtjssj"));
			String evctionjsdk= Util.null2String(askForLeaveAndEvctionMap.get("jsdk"));
			if(DateUtil.getTime(evctiondtkssj).compareTo(DateUtil.getTime(evctiondtjssj))>0){
				evctiondtjssj=DateUtil.AfterDay(analysisDate,1)+" "+ Util.null2String(askForLeaveAndEvctionMap.get("dtjssj"));
			}
			// Entries are "rawTime-pointKey-flag" strings that are split on '-', so the raw times
			// and enum keys must not contain '-'.
			List<String> coveredPointList= Lists.newArrayList();
			for(int i=0;i<scheduleResult.size();i++){
				String dtkssj=analysisDate+" "+ Util.null2String(scheduleResult.get(i).get("dtkssj"));
				String dtjssj=analysisDate+" "+ Util.null2String(scheduleResult.get(i).get("dtjssj"));
				String bdlx= Util.null2String(scheduleResult.get(i).get("bdlx"));
				if(DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(dtjssj))>0){
					dtjssj=DateUtil.AfterDay(analysisDate,1)+" "+ Util.null2String(scheduleResult.get(i).get("dtjssj"));
				}

				// A segment start counts as covered when leave start <= segment start <= leave
				// end, with both bounds included.
				if(DateUtil.getTime(evctiondtkssj).compareTo(DateUtil.getTime(dtkssj))<=0&&DateUtil.getTime(evctiondtjssj).compareTo(DateUtil.getTime(dtkssj))>=0&&!ClassSegmentTypeEnum.REST_AND_DINE.getKey().equals(bdlx)&&!ClassSegmentTypeEnum.REST_PERIOD.getKey().equals(bdlx)&&!ClassSegmentTypeEnum.DINING_PERIOD.getKey().equals(bdlx)){
					coveredPointList.add(scheduleResult.get(i).get("dtkssj")+"-"+ClockPointEnum.START.getKey()+"-"+ Util.null2String(scheduleResult.get(i).get("ksdk")));
				}
				// A segment end is covered by the same closed-interval test, using the end shifted
				// across midnight when needed.
				if(DateUtil.getTime(evctiondtkssj).compareTo(DateUtil.getTime(dtjssj))<=0&&DateUtil.getTime(evctiondtjssj).compareTo(DateUtil.getTime(dtjssj))>=0&&!ClassSegmentTypeEnum.REST_AND_DINE.getKey().equals(bdlx)&&!ClassSegmentTypeEnum.REST_PERIOD.getKey().equals(bdlx)&&!ClassSegmentTypeEnum.DINING_PERIOD.getKey().equals(bdlx)){
					coveredPointList.add(scheduleResult.get(i).get("dtjssj")+"-"+ClockPointEnum.END.getKey()+"-"+ Util.null2String(scheduleResult.get(i).get("jsdk")));
				}
			}
			List<String> newNeedClockLists=Lists.newArrayList();
			// A single covered point is cleared only when the leave supplies the replacing point.
			// A covered START is unchecked if the leave's end flag is checked, a covered END if
			// its start flag is. Example: leave 16:00-18:00 on a 09:00-18:00 shift covers the
			// 18:00 end, which is cleared when the leave's 16:00 start is a point.
			if(coveredPointList.size()==1){
				String str=coveredPointList.get(0);
				if(ClockPointEnum.START.getKey().equals(str.split("-")[1])&& CheckBoxEnum.CHECKED.getKey().equals(evctionjsdk)){
					newNeedClockLists.add(str.split("-")[0]+"-"+str.split("-")[1]+"-"+CheckBoxEnum.UNCHECKED.getKey());
				}else if(ClockPointEnum.END.getKey().equals(str.split("-")[1])&&CheckBoxEnum.CHECKED.getKey().equals(evctionksdk)){
					newNeedClockLists.add(str.split("-")[0]+"-"+str.split("-")[1]+"-"+CheckBoxEnum.UNCHECKED.getKey());
				}

			}else if(coveredPointList.size()>1){
				// With several covered points, every inner one is cleared. The first is cleared
				// when the leave's start flag is checked or the point is itself a START, and the
				// last when the leave's end flag is checked or the point is itself an END. Every
				// new entry carries UNCHECKED.
				for(int i=0;i<coveredPointList.size();i++){
					String str=coveredPointList.get(i);
					if(i==0){
						if(CheckBoxEnum.CHECKED.getKey().equals(evctionksdk)||ClockPointEnum.START.getKey().equals(str.split("-")[1])){
							newNeedClockLists.add(str.split("-")[0]+"-"+str.split("-")[1]+"-"+CheckBoxEnum.UNCHECKED.getKey());
						}
					}else if(i==coveredPointList.size()-1){
						if(CheckBoxEnum.CHECKED.getKey().equals(evctionjsdk)||ClockPointEnum.END.getKey().equals(str.split("-")[1])){
							newNeedClockLists.add(str.split("-")[0]+"-"+str.split("-")[1]+"-"+CheckBoxEnum.UNCHECKED.getKey());
						}
					}else{
						newNeedClockLists.add(str.split("-")[0]+"-"+str.split("-")[1]+"-"+CheckBoxEnum.UNCHECKED.getKey());
					}
				}
			}

			// Writes the cleared flags back by matching raw time strings only, so every segment
			// whose start (or end) equals the covered time is updated, whatever its type.
			for(int i=0;i<scheduleResult.size();i++){
				String dtkssj= Util.null2String(scheduleResult.get(i).get("dtkssj"));
				String dtjssj= Util.null2String(scheduleResult.get(i).get("dtjssj"));
				for(String newNeedClock:newNeedClockLists){
					if(ClockPointEnum.START.getKey().equals(newNeedClock.split("-")[1])){
						if(newNeedClock.split("-")[0].equals(dtkssj)){
							scheduleResult.get(i).put("ksdk",newNeedClock.split("-")[2]);
						}
					}else if(ClockPointEnum.END.getKey().equals(newNeedClock.split("-")[1])){
						if(newNeedClock.split("-")[0].equals(dtjssj)){
							scheduleResult.get(i).put("jsdk",newNeedClock.split("-")[2]);
						}
					}
				}
			}
		}

		// addAll appends the leave maps to the list passed in params; the sorted copy is then
		// assigned only to the local variable.
		if(askForLeaveAndEvctionScheduleList.size()>0){
			scheduleResult.addAll(askForLeaveAndEvctionScheduleList);
			// The sort key is the start time placed on analysisDate. The fixed +8 offset only
			// converts it to milliseconds, and any fixed offset gives the same order.
			scheduleResult=scheduleResult.stream().sorted(Comparator.comparing(e -> DateUtil.getTime(analysisDate+" "+ e.get("dtkssj")).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());
		}
		// Points in schedule order, each written as "analysisDate time", with an end pushed to the
		// next day when its segment crosses midnight. Leave segments whose flags survived above
		// contribute their points too.
		List<String> needClockDateList = Lists.newArrayList();
		//需要卡点的日程
		for (int i = 0; i < scheduleResult.size(); i++) {
			String dtkssj = analysisDate + " " + scheduleResult.get(i).get("dtkssj");
			String dtjssj = analysisDate + " " + scheduleResult.get(i).get("dtjssj");
			if (DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(dtjssj)) > 0) {
				dtjssj = DateUtil.AfterDay(analysisDate, 1) + " " + scheduleResult.get(i).get("dtjssj");
			}
			if (CheckBoxEnum.CHECKED.getKey().equals(scheduleResult.get(i).get("ksdk"))) {
				needClockDateList.add(dtkssj);
			}
			if (CheckBoxEnum.CHECKED.getKey().equals(scheduleResult.get(i).get("jsdk"))) {
				needClockDateList.add(dtjssj);
			}
		}
		//当上下班卡点点数等于1的时候
		if(needClockDateList.size() == 1){
			// When only one point remains, the coverage flags restore one more. Start is tested
			// before end on each segment, leave and trip segments are skipped, and the loop stops
			// at the first match, so at most one point is added.
			for (int i = 0; i < scheduleResult.size(); i++) {
				String dtkssj = Util.null2String(scheduleResult.get(i).get("dtkssj"));
				String dtjssj = Util.null2String(scheduleResult.get(i).get("dtjssj"));
				String bdlx = Util.null2String(scheduleResult.get(i).get("bdlx"));
				if ( ifStartNeedClock && needClockInList.get(0).get("dtkssj").equals(dtkssj) && !ClassSegmentTypeEnum.EVECTION.getKey().equals(bdlx) && !ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(bdlx) ) {
					scheduleResult.get(i).put("ksdk", CheckBoxEnum.CHECKED.getKey());
					// Inserted at index 0, ahead of the existing point, in the same "analysisDate
					// time" form that getClockInPoint builds for this segment.
					needClockDateList.add(0,analysisDate + " " + dtkssj);
					break;
				}else if(ifEndNeedClock&&needClockInList.get(needClockInList.size()-1).get("dtjssj").equals(dtjssj) && !ClassSegmentTypeEnum.EVECTION.getKey().equals(bdlx) && !ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(bdlx)){
					scheduleResult.get(i).put("jsdk", CheckBoxEnum.CHECKED.getKey());
					// The end is rebuilt with its date and midnight adjustment so it equals the
					// string getClockInPoint will look up in the list.
					dtkssj = analysisDate + " " + scheduleResult.get(i).get("dtkssj");
					dtjssj = analysisDate + " " + scheduleResult.get(i).get("dtjssj");
					if (DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(dtjssj)) > 0) {
						dtjssj = DateUtil.AfterDay(analysisDate, 1) + " " + scheduleResult.get(i).get("dtjssj");
					}
					needClockDateList.add(dtjssj);
					break;
				}
			}
		}

		log.info("经过重新计算卡点时 "+"新的scheduleResult : [{}]",scheduleResult);
		// Receives the merged and possibly re-sorted schedule, so leave and trip segments with
		// checked flags become points too.
		List<Map<String, Map<String, Object>>> clcokInTimeData = this.getClockInPoint(analysisDate, scheduleResult, clockInTimeList, needClockDateList);
		log.info("clcokInTimeData :[{}]" ,clcokInTimeData);
		resultMap.put("clcokInTimeData", clcokInTimeData);
		return resultMap;
	}

	/**
	 * 班次点的卡点时间规则
	 * @param analysisDate 考勤日期
	 * @param scheduleResult 考勤项的生效的班次日程集合
	 * @param clockInTimeList 打卡记录
	 * @param needClockDateList 需要打卡的时间点列表
	 * @return 各卡点及其对应的打卡记录
	 */
	public List<Map<String, Map<String, Object>>> getClockInPoint(String analysisDate, List<Map<String, Object>> scheduleResult, List<Map<String, Object>> clockInTimeList, List<String> needClockDateList) {
		// Each element is a one-entry map. Its key is "pointTime|START or END|timeType", sometimes
		// with a fourth field, and its value is the chosen clock record.
		List<Map<String, Map<String, Object>>> clcokInTimeData = Lists.newArrayList();

		// Each segment goes through four checks: work start, work end, leave or trip start, and
		// leave or trip end. Because the type tests exclude each other, one segment adds at most
		// two points.
		for (Map<String, Object> needClockIn : scheduleResult) {
			//上班卡点
			if (CheckBoxEnum.CHECKED.getKey().equals(needClockIn.get("ksdk")) && !ClassSegmentTypeEnum.EVECTION.getKey().equals(needClockIn.get("bdlx")) && !ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(needClockIn.get("bdlx"))) {
				String dtkssj = analysisDate + " " + needClockIn.get("dtkssj");
				String dtjssj = analysisDate + " " + needClockIn.get("dtjssj");
				if (DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(dtjssj)) > 0) {
					dtjssj = DateUtil.AfterDay(analysisDate, 1) + " " + needClockIn.get("dtjssj");
				}
				//弹性打卡分钟数
				int tqdkfzs = 60;
				// Early window: tqdkfzs when set, otherwise the gap from the previous point,
				// otherwise 60 minutes. Example: a 13:30 start after a 12:00 point, with no
				// tqdkfzs, gives 90 minutes.
				if (Util.null2String(needClockIn.get("tqdkfzs")).equals("") && !"".equals(getBeforeClockTime(needClockDateList, dtkssj))) {
					tqdkfzs = DateUtil.getBetWeenMinutes(getBeforeClockTime(needClockDateList, dtkssj), dtkssj);
				} else if (!Util.null2String(needClockIn.get("tqdkfzs")).equals("")) {
					tqdkfzs =Integer.valueOf(Util.null2String(needClockIn.get("tqdkfzs")));
				}

				//上班开始时间对应的打卡时间
				Map<String, Map<String, Object>> ksdkNearestClcokInTime = Utils.getNearestClcokInTimeCmd(dtkssj, clockInTimeList);
				//1 取等于  时间类型
				String timeType = ClockPointEnum.EMPTY.getKey();
				Map<String, Map<String, Object>> clcokInTimeMap = Maps.newHashMap();

				// Start priority: an exact match first. Next, a record before the start inside the
				// early window and strictly after the previous point. Last, a record after the
				// start and strictly before the next point. If none qualifies, timeType stays
				// EMPTY and the value is whatever the lookup map holds under that key.
				if (ksdkNearestClcokInTime.get(ClockPointEnum.EQUAL.getKey()) != null) {
					timeType = ClockPointEnum.EQUAL.getKey();
				}
				//2 取班次前
				if (ClockPointEnum.EMPTY.getKey().equals(timeType) && ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()) != null) {
					String clockInTime = ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()).get("signdate") + " " + ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()).get("signtime");
					if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(DateUtil.beforeMinutes(dtkssj, tqdkfzs))) >= 0 && (getBeforeClockTime(needClockDateList, dtkssj).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList, dtkssj))) > 0)) {
						timeType = ClockPointEnum.BEFORE.getKey();
					}
				}
				//3 取班次后
				if (ClockPointEnum.EMPTY.getKey().equals(timeType) && ksdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()) != null) {
					String clockInTime = ksdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()).get("signdate") + " " + ksdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()).get("signtime");
					// The late side of a start has no minute limit; only the next point bounds it.
					if (getNextClockTime(needClockDateList, dtkssj).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getNextClockTime(needClockDateList, dtkssj))) < 0) {
						timeType = ClockPointEnum.AFTER.getKey();
					}
				}

				clcokInTimeMap.put(dtkssj + "|" + ClockPointEnum.START.getKey() + "|" + timeType, ksdkNearestClcokInTime.get(timeType));
				clcokInTimeData.add(clcokInTimeMap);

			}
			//下班卡点
			if (CheckBoxEnum.CHECKED.getKey().equals(needClockIn.get("jsdk")) && !ClassSegmentTypeEnum.EVECTION.getKey().equals(needClockIn.get("bdlx")) && !ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(needClockIn.get("bdlx"))) {
				String dtkssj = analysisDate + " " + needClockIn.get("dtkssj");
				String dtjssj = analysisDate + " " + needClockIn.get("dtjssj");
				if (DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(dtjssj)) > 0) {
					dtjssj = DateUtil.AfterDay(analysisDate, 1) + " " + needClockIn.get("dtjssj");
				}

				//弹性打卡分钟数
                int thdkfzs = 60;
                // Late window for an end: thdkfzs when set, otherwise the gap to the next point,
                // otherwise 60 minutes.
                if(Util.null2String(needClockIn.get("thdkfzs")).equals("")  && !"".equals(getNextClockTime(needClockDateList, dtjssj))){
                    thdkfzs = DateUtil.getBetWeenMinutes(dtjssj, getNextClockTime(needClockDateList, dtjssj));
                }else if(!Util.null2String(needClockIn.get("thdkfzs")).equals("")){
                    thdkfzs = Integer.valueOf(Util.null2String(needClockIn.get("thdkfzs")));
                }
				//计算下班对应的打卡时间
				Map<String, Map<String, Object>> jsdkNearestClcokInTime = Utils.getNearestClcokInTimeCmd(dtjssj, clockInTimeList);
				String timeType = ClockPointEnum.EMPTY.getKey();
				Map<String, Map<String, Object>> clcokInTimeMap = Maps.newHashMap();

				//1 取等于  时间类型
				if (jsdkNearestClcokInTime.get(ClockPointEnum.EQUAL.getKey()) != null) {
					timeType = ClockPointEnum.EQUAL.getKey();
				}
				//2 取班次后
				if (ClockPointEnum.EMPTY.getKey().equals(timeType) && jsdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()) != null) {
					String clockInTime = jsdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()).get("signdate") + " " + jsdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()).get("signtime");
					if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(DateUtil.AfterMinutes(dtjssj, thdkfzs))) <= 0 && (getNextClockTime(needClockDateList, dtjssj).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getNextClockTime(needClockDateList, dtjssj))) < 0)) {
						timeType = ClockPointEnum.AFTER.getKey();
					}
				}
				//3 取班次前
				if (ClockPointEnum.EMPTY.getKey().equals(timeType) && jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()) != null) {
					String clockInTime = jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()).get("signdate") + " " + jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()).get("signtime");
					if (getBeforeClockTime(needClockDateList, dtjssj).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList, dtjssj))) > 0) {
						timeType = ClockPointEnum.BEFORE.getKey();
					}

				}


				clcokInTimeMap.put(dtjssj + "|" + ClockPointEnum.END.getKey() + "|" + timeType, jsdkNearestClcokInTime.get(timeType));
				clcokInTimeData.add(clcokInTimeMap);
			}

			//出差和请假上下班卡点
			if (CheckBoxEnum.CHECKED.getKey().equals(needClockIn.get("ksdk")) && (ClassSegmentTypeEnum.EVECTION.getKey().equals(needClockIn.get("bdlx")) || ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(needClockIn.get("bdlx")))){
				// A leave or trip start is treated like an end point: the record after it is tried
				// before the one before it. Its key is labelled END with a fourth field "0", which
				// the adjacent-pair step reads as "use the point time".
				String dtkssj = analysisDate + " " + needClockIn.get("dtkssj");

				//弹性打卡分钟数
				int thdkfzs = Integer.valueOf(Util.null2String(needClockIn.get("thdkfzs")));
				if(!"".equals(getNextClockTime(needClockDateList, dtkssj))){
					thdkfzs = DateUtil.getBetWeenMinutes(dtkssj, getNextClockTime(needClockDateList, dtkssj));
				}
				//计算下班对应的打卡时间
				Map<String, Map<String, Object>> jsdkNearestClcokInTime = Utils.getNearestClcokInTimeCmd(dtkssj, clockInTimeList);
				String timeType = ClockPointEnum.EMPTY.getKey();
				Map<String, Map<String, Object>> clcokInTimeMap = Maps.newHashMap();

				//1 取等于  时间类型
				if (jsdkNearestClcokInTime.get(ClockPointEnum.EQUAL.getKey()) != null) {
					timeType = ClockPointEnum.EQUAL.getKey();
				}
				//2 取班次后
				if (ClockPointEnum.EMPTY.getKey().equals(timeType) && jsdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()) != null) {
					String clockInTime = jsdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()).get("signdate") + " " + jsdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()).get("signtime");
					if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(DateUtil.AfterMinutes(dtkssj, thdkfzs))) <= 0 && (getNextClockTime(needClockDateList, dtkssj).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getNextClockTime(needClockDateList, dtkssj))) < 0)) {
						timeType = ClockPointEnum.AFTER.getKey();
					}
				}
				//3 取班次前
				if (ClockPointEnum.EMPTY.getKey().equals(timeType) && jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()) != null) {
					String clockInTime = jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()).get("signdate") + " " + jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()).get("signtime");
					if (getBeforeClockTime(needClockDateList, dtkssj).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList, dtkssj))) > 0) {
						timeType = ClockPointEnum.BEFORE.getKey();
					}

				}


				clcokInTimeMap.put(dtkssj + "|" + ClockPointEnum.END.getKey() + "|" + timeType + "|" + "0", jsdkNearestClcokInTime.get(timeType));
				clcokInTimeData.add(clcokInTimeMap);
			}

			if (CheckBoxEnum.CHECKED.getKey().equals(needClockIn.get("jsdk")) && (ClassSegmentTypeEnum.EVECTION.getKey().equals(needClockIn.get("bdlx")) || ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(needClockIn.get("bdlx")))){
				// A leave or trip end is treated like a start point: a record before it is tried
				// first. Its key is labelled START with a fourth field "0".
				String dtkssj = analysisDate + " " + needClockIn.get("dtkssj");
				String dtjssj = analysisDate + " " + needClockIn.get("dtjssj");
				if (DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(dtjssj)) > 0) {
					dtjssj = DateUtil.AfterDay(analysisDate, 1) + " " + needClockIn.get("dtjssj");
				}
				//弹性打卡分钟数
				int tqdkfzs = Integer.valueOf(Util.null2String(needClockIn.get("tqdkfzs")));
				if(!"".equals(getBeforeClockTime(needClockDateList, dtjssj))){
					tqdkfzs = DateUtil.getBetWeenMinutes(getBeforeClockTime(needClockDateList, dtjssj),dtjssj);
				}

				//上班开始时间对应的打卡时间
				Map<String, Map<String, Object>> ksdkNearestClcokInTime = Utils.getNearestClcokInTimeCmd(dtjssj, clockInTimeList);
				//1 取等于  时间类型
				String timeType = ClockPointEnum.EMPTY.getKey();
				Map<String, Map<String, Object>> clcokInTimeMap = Maps.newHashMap();

				if (ksdkNearestClcokInTime.get(ClockPointEnum.EQUAL.getKey()) != null) {
					timeType = ClockPointEnum.EQUAL.getKey();
				}
				//2 取班次前
				if (ClockPointEnum.EMPTY.getKey().equals(timeType) && ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()) != null) {
					String clockInTime = ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()).get("signdate") + " " + ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()).get("signtime");
					if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(DateUtil.beforeMinutes(dtjssj, tqdkfzs))) >= 0 && (getBeforeClockTime(needClockDateList, dtjssj).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList, dtjssj))) > 0)) {
						timeType = ClockPointEnum.BEFORE.getKey();
					}
				}
				//3 取班次后
				if (ClockPointEnum.EMPTY.getKey().equals(timeType) && ksdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()) != null) {
					String clockInTime = ksdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()).get("signdate") + " " + ksdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()).get("signtime");
					if (getNextClockTime(needClockDateList, dtjssj).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getNextClockTime(needClockDateList, dtjssj))) < 0) {
						timeType = ClockPointEnum.AFTER.getKey();
					}
				}

				clcokInTimeMap.put(dtjssj + "|" + ClockPointEnum.START.getKey() + "|" + timeType + "|" + "0", ksdkNearestClcokInTime.get(timeType));
				clcokInTimeData.add(clcokInTimeMap);

			}
		}

		//根据key值date排序
		clcokInTimeData = clcokInTimeData.stream().sorted(Comparator.comparing(e -> {
			// Sorts the points by their time field. Each map holds one entry, so the loop ends on
			// its only key. Later steps rely on this order: the START at kssjStart is handled
			// before the END at jssjEnd, and pairs are compared as time neighbours.
			String point = "";
			for (Map.Entry<String, Map<String, Object>> entry : e.entrySet()) {
				point = entry.getKey();
			}
			return DateUtil.getTime(point.split("\\|")[0]).toInstant(ZoneOffset.of("+8")).toEpochMilli();

		})).collect(Collectors.toList());

		if(scheduleResult.size()>0){
			List<Map<String, Object>> workScheduleList = scheduleResult.stream().filter(e ->
					ClassSegmentTypeEnum.WORK_TIME.getKey().equals(e.get("bdlx"))
							|| ClassSegmentTypeEnum.EXTENDED_OVERTIME.getKey().equals(e.get("bdlx"))
							|| ClassSegmentTypeEnum.EARLY_OVERTIME.getKey().equals(e.get("bdlx"))
			).collect(Collectors.toList());
			//对请假和出差卡点
			List<Map<String, Object>> leaveAndEvctionList = scheduleResult.stream().filter(e ->
					ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(e.get("bdlx"))
							|| ClassSegmentTypeEnum.EVECTION.getKey().equals(e.get("bdlx"))
			).collect(Collectors.toList());
			// The work types are WORK_TIME and the two overtime types. sfdx and the start flag
			// come from the first of them, the end flag from the last.
			String sfdx = workScheduleList.size() > 0 ? Util.null2String(workScheduleList.get(0).get("sfdx")) : "";
			String ifToWorkClock = workScheduleList.size() > 0 ? Util.null2String(workScheduleList.get(0).get("ksdk")) : "";
			String ifToCloseClock = workScheduleList.size() > 0 ? Util.null2String(workScheduleList.get(workScheduleList.size() - 1).get("jsdk")) : "";

			//sfdx 勾选时调整首段上班和末段下班卡点
			if (workScheduleList.size() > 0 && CheckBoxEnum.CHECKED.getKey().equals(sfdx)) {
				// zddxfz and dxhs must be integers when sfdx is checked. zddxfz is the minute
				// limit used on either side of kssjStart.
				int zddxfz = Integer.valueOf(Util.null2String(workScheduleList.get(0).get("zddxfz")));
				int dxhs = Integer.valueOf(Util.null2String(workScheduleList.get(0).get("dxhs")));
				//多段第一段的上班日程
				Map<String, Object> ksdkMap = workScheduleList.get(0);
				//上班开始时间
				String kssjStart = analysisDate + " " + Util.null2String(ksdkMap.get("dtkssj"));
				String jssjStart = analysisDate + " " + Util.null2String(ksdkMap.get("dtjssj"));
				//多段最后一段的下班日程 最大时间日程
				Map<String, Object> jsdkMap = workScheduleList.get(workScheduleList.size() - 1);
				//弹性下班时间
				int thdkfzs = "".equals(Util.null2String(jsdkMap.get("thdkfzs"))) ? 60 : Integer.valueOf(Util.null2String(jsdkMap.get("thdkfzs")));

				String kssjEnd = analysisDate + " " +  Util.null2String(jsdkMap.get("dtkssj"));
				String jssjEnd = analysisDate + " " +  Util.null2String(jsdkMap.get("dtjssj"));
				// 多段班次
				if (ksdkMap != jsdkMap) {
					// With several work segments, a first segment whose start is after its end is
					// taken to start the previous day, and a last segment crossing midnight ends
					// the next day. A single segment only has its end pushed. The test compares
					// map references.
					if (DateUtil.getTime(kssjStart).compareTo(DateUtil.getTime(jssjStart)) > 0) {
						kssjStart = DateUtil.beforeDay(analysisDate, 1) + " " + Util.null2String(ksdkMap.get("dtkssj"));
					}
					if (DateUtil.getTime(kssjEnd).compareTo(DateUtil.getTime(jssjEnd)) > 0) {
						jssjEnd = DateUtil.AfterDay(analysisDate, 1) + " " +  Util.null2String(jsdkMap.get("dtjssj"));
					}
				} else if (DateUtil.getTime(kssjEnd).compareTo(DateUtil.getTime(jssjEnd)) > 0) {
					jssjEnd = DateUtil.AfterDay(analysisDate, 1) + " " +  Util.null2String(jsdkMap.get("dtjssj"));
				}
				//关联请假的弹性上班时间和下班时间
					String flexibleWorkTime = "";
					String flexibleOffWorkTime = "";
				// Only the first leave or trip in time order is used. If its start is not later
				// than kssjStart plus zddxfz, it becomes the flexible start, clamped to no earlier
				// than kssjStart minus zddxfz.
				if(leaveAndEvctionList.size()>0){
					Map<String, Object> leaveAndEvctionMap= leaveAndEvctionList.get(0);
					String leaveAndEvctionkssj = analysisDate + " " +  Util.null2String(leaveAndEvctionMap.get("dtkssj"));

					//只取请假开始时间在上班时间的单向范围内 不算下班时间

					String minkssjStart=DateUtil.beforeMinutes(kssjStart,zddxfz);
					String maxkssjStart=DateUtil.AfterMinutes(kssjStart,zddxfz);


						if(!(DateUtil.getTime(leaveAndEvctionkssj).compareTo(DateUtil.getTime(maxkssjStart))>0)){
							flexibleWorkTime=leaveAndEvctionkssj;
							if(DateUtil.getTime(leaveAndEvctionkssj).compareTo(DateUtil.getTime(minkssjStart))<0){
								flexibleWorkTime=minkssjStart;
							}
							// jssjEnd moves by the absolute minute gap. It moves earlier when
							// getBetWeenMinutes(flexibleWorkTime, kssjStart) is zero or more, and
							// later when that value is negative.
							int betweenToWorkTime=DateUtil.getBetWeenMinutes(flexibleWorkTime,kssjStart);
							flexibleOffWorkTime=jssjEnd;
							if(betweenToWorkTime>=0){
								flexibleOffWorkTime=DateUtil.beforeMinutes(flexibleOffWorkTime,Math.abs(betweenToWorkTime));
							}else if(betweenToWorkTime<0){
								flexibleOffWorkTime=DateUtil.AfterMinutes(flexibleOffWorkTime,Math.abs(betweenToWorkTime));
							}
						}
				}


				// Keys are rewritten with remove then put on the same map, so each map keeps
				// exactly one entry and the list order is unchanged.
				for (int i = 0; i < clcokInTimeData.size(); i++) {
					Map<String, Map<String, Object>> clcokInTimeMap = clcokInTimeData.get(i);
					String point = "";
					Map<String, Object> clcokInTime = null;
					for (Map.Entry<String, Map<String, Object>> entry : clcokInTimeMap.entrySet()) {
						point = entry.getKey();
						clcokInTime = entry.getValue();
					}
					String pointTime = point.split("\\|")[0];
					String pointType = point.split("\\|")[1];
					String timeType = point.split("\\|")[2];
					//判断上班时间
					if (pointTime.equals(kssjStart) && ClockPointEnum.START.getKey().equals(pointType) && clcokInTime != null && CheckBoxEnum.CHECKED.getKey().equals(ifToWorkClock)) {
						String signTime = clcokInTime.get("signdate") + " " + clcokInTime.get("signtime");
						if ("".equals(flexibleWorkTime)) {
							// An EQUAL match changes nothing here and leaves flexibleWorkTime
							// empty, so the end point below is then left as it is.
							if (ClockPointEnum.BEFORE.getKey().equals(timeType)) {
								// An early sign-in within zddxfz has its gap rounded with
								// dxhs-minute units by Utils.getItemdurationDown; the point is
								// relabelled EQUAL and gets the shifted start as a fourth field.
								// Beyond zddxfz the shift is capped and BEFORE is kept. For
								// example, zddxfz 30 and a sign-in 40 minutes early give a
								// flexible start 30 minutes before kssjStart.
								int betWeenTime = DateUtil.getBetWeenMinutes(signTime, kssjStart);
								String newPonit = point;
								//提前打卡不超过 zddxfz 分钟时，按 dxhs 取整后替换上班时间点
								if (betWeenTime <= zddxfz) {
									betWeenTime = Double.valueOf(Utils.getItemdurationDown(dxhs, AccountingUnitEnum.MINUTES.getKey(), betWeenTime, AccountingUnitEnum.MINUTES)).intValue();
									flexibleWorkTime = DateUtil.beforeMinutes(kssjStart, betWeenTime);
									newPonit = pointTime + "|" + pointType + "|" + ClockPointEnum.EQUAL.getKey() + "|" + flexibleWorkTime;
								} else if (betWeenTime > zddxfz) {
									flexibleWorkTime = DateUtil.beforeMinutes(kssjStart, zddxfz);
									newPonit = point + "|" + flexibleWorkTime;
								}
								clcokInTimeMap.remove(point);
								clcokInTimeMap.put(newPonit, clcokInTime);

							} else if (ClockPointEnum.AFTER.getKey().equals(timeType)) {
								String newPonit = point;
								// A late sign-in follows the same rule in the other direction,
								// rounding with Utils.getItemduration.
								int betWeenTime = DateUtil.getBetWeenMinutes(kssjStart, signTime);
								if (betWeenTime <= zddxfz) {
									betWeenTime = Double.valueOf(Utils.getItemduration(dxhs, AccountingUnitEnum.MINUTES.getKey(), betWeenTime, AccountingUnitEnum.MINUTES)).intValue();
									flexibleWorkTime = DateUtil.AfterMinutes(kssjStart, betWeenTime);
									newPonit = pointTime + "|" + pointType + "|" + ClockPointEnum.EQUAL.getKey() + "|" + flexibleWorkTime;
								} else if (betWeenTime > zddxfz) {
									flexibleWorkTime = DateUtil.AfterMinutes(kssjStart, zddxfz);
									newPonit = point + "|" + flexibleWorkTime;
								}
								clcokInTimeMap.remove(point);
								clcokInTimeMap.put(newPonit, clcokInTime);
							}
						}else{
							// A leave-derived flexible start is only appended as the fourth field;
							// the type and record stay as they are.
							String newPonit = point + "|" + flexibleWorkTime;
							clcokInTimeMap.remove(point);
							clcokInTimeMap.put(newPonit, clcokInTime);
						}

					} else if (pointTime.equals(jssjEnd) && ClockPointEnum.END.getKey().equals(pointType) && CheckBoxEnum.CHECKED.getKey().equals(ifToCloseClock)) {
						// The end shift is derived here only when flexibleWorkTime came from the
						// sign-in adjustment, which the time order ensures has already run.
						if("".equals(flexibleOffWorkTime)&&!"".equals(flexibleWorkTime)){
							//加上请假和出差弹性时间之后减去的时间//
							int betweenToWorkTime=DateUtil.getBetWeenMinutes(flexibleWorkTime,kssjStart);

							flexibleOffWorkTime=jssjEnd;
							if(betweenToWorkTime>=0){
								flexibleOffWorkTime=DateUtil.beforeMinutes(flexibleOffWorkTime,Math.abs(betweenToWorkTime));
							}else if(betweenToWorkTime<0){
								flexibleOffWorkTime=DateUtil.AfterMinutes(flexibleOffWorkTime,Math.abs(betweenToWorkTime));
							}

						}
						if(!"".equals(flexibleOffWorkTime)){
							// Searches the record again around the shifted end. It takes an exact
							// match first, then a record after within thdkfzs (with no next-point
							// bound), then a record before that is later than the point preceding
							// jssjEnd. The key keeps jssjEnd and carries the shifted end as its
							// fourth field.
							Map<String, Map<String, Object>> jsdkNearestClcokInTime = Utils.getNearestClcokInTimeCmd(flexibleOffWorkTime, clockInTimeList);
							String newtimeType = ClockPointEnum.EMPTY.getKey();
							if (jsdkNearestClcokInTime.get(ClockPointEnum.EQUAL.getKey()) != null) {
								newtimeType = ClockPointEnum.EQUAL.getKey();
							}
							if (ClockPointEnum.EMPTY.getKey().equals(newtimeType) && jsdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()) != null) {
								String clockInTime = jsdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()).get("signdate") + " " + jsdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()).get("signtime");
								if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(DateUtil.AfterMinutes(flexibleOffWorkTime,thdkfzs))) <= 0) {
									newtimeType = ClockPointEnum.AFTER.getKey();
								}
							}
							if (ClockPointEnum.EMPTY.getKey().equals(newtimeType) && jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()) != null) {
								String clockInTime = jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()).get("signdate") + " " + jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()).get("signtime");
								if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList, jssjEnd))) > 0) {
									newtimeType = ClockPointEnum.BEFORE.getKey();
								}
							}
							String newPonit = jssjEnd + "|" + ClockPointEnum.END.getKey() + "|" + newtimeType + "|"+flexibleOffWorkTime;
							clcokInTimeMap.remove(point);
							clcokInTimeMap.put(newPonit, jsdkNearestClcokInTime.get(newtimeType));
						}


					}
				}

			}
		}


				//如果相邻班次布点在一个卡点里面 后面的清除 如果该卡点已经存在打卡记录判断是穿越布点 则清除之前的打卡记录
				if (clcokInTimeData.size()> 1) {
					// Checks each pair of neighbours. The same record object in both (reference
					// equality) means one clock record was claimed twice.
					for (int i = 0; i < clcokInTimeData.size() - 1; i++) {

						Map<String, Map<String, Object>> beforeClcokInTimeData = clcokInTimeData.get(i);
						Map<String, Map<String, Object>> afterClcokInTimeData = clcokInTimeData.get(i + 1);
						Map<String, Object> beforeClcokInTimeMap = null;
						String beforeClcokInTime = "";
						String afterClcokInTime = "";
						Map<String, Object> afterClcokInTimeMap = null;
						//卡点时间
						for (Map.Entry<String, Map<String, Object>> beforeEntry : beforeClcokInTimeData.entrySet()) {
							beforeClcokInTimeMap = beforeEntry.getValue();
							beforeClcokInTime = beforeEntry.getKey();
						}
						for (Map.Entry<String, Map<String, Object>> afterEntry : afterClcokInTimeData.entrySet()) {
							afterClcokInTimeMap = afterEntry.getValue();
							afterClcokInTime = afterEntry.getKey();
						}

						//判断相邻班次是否在一个卡点
						if (beforeClcokInTimeMap != null && beforeClcokInTimeMap == afterClcokInTimeMap) {

							//弹性打卡或者延迟打卡取有效值 否则取页面布点值
							String beforeTime = beforeClcokInTime.split("\\|")[0];
							// A fourth field that is present and not "0" is the effective flexible
							// time and replaces the point time.
							if (beforeClcokInTime.split("\\|").length == 4 && !"0".equals(beforeClcokInTime.split("\\|")[3])) {
								beforeTime = beforeClcokInTime.split("\\|")[3];
							}
							String afterTime = afterClcokInTime.split("\\|")[0];
							if (afterClcokInTime.split("\\|").length == 4 && !"0".equals(afterClcokInTime.split("\\|")[3])) {
								afterTime = afterClcokInTime.split("\\|")[3];
							}

							//获取两个班次时间的中间时间
							long betWeenMinutes = DateUtil.getBetWeenMinutes(beforeTime, afterTime);
							String middileTime = DateUtil.AfterMinutes(beforeTime, betWeenMinutes / 2);
							String signdateTime = beforeClcokInTimeMap.get("signdate") + " " + beforeClcokInTimeMap.get("signtime");
							//如果打卡时间不晚于中间时间，打卡记录归前一个卡点，后一个卡点改取其它打卡记录或清空；否则清空前一个卡点
							if (DateUtil.getTime(signdateTime).compareTo(DateUtil.getTime(middileTime)) <= 0) {
								// The later point gets a replacement. An END takes the record
								// before it, but is cleared when it is the last point in the list.
								// A START takes the record after it, or is cleared when there is
								// none.
								Map<String, Map<String, Object>> nearestClcokInTime = Utils.getNearestClcokInTimeCmd(afterTime, clockInTimeList);
								String pointType = afterClcokInTime.split("\\|")[1];
								String timeType = afterClcokInTime.split("\\|")[2];
								String newPonit = afterClcokInTime.split("\\|")[0] + "|" + pointType;
								if (pointType.equals(ClockPointEnum.END.getKey())) {
									if (nearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()) != null && !(i + 2 < clcokInTimeData.size())) {
										afterClcokInTimeData.put(afterClcokInTime, null);
									} else if (nearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()) != null && i + 2 < clcokInTimeData.size()) {
										newPonit = newPonit + "|" + ClockPointEnum.BEFORE.getKey();
										if (afterClcokInTime.split("\\|").length == 4) {
											newPonit = newPonit + "|" + afterClcokInTime.split("\\|")[3];
										}
										// The map at i+1 is replaced by a new one-entry map.
										// remove matches by map equality, and the next iteration
										// compares this new map with the one after it.
										clcokInTimeData.remove(afterClcokInTimeData);
										afterClcokInTimeData = Maps.newHashMap();
										afterClcokInTimeData.put(newPonit, nearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()));
										clcokInTimeData.add(i + 1, afterClcokInTimeData);
									} else {
										afterClcokInTimeData.put(afterClcokInTime, null);
									}
								} else if (pointType.equals(ClockPointEnum.START.getKey())) {
									if (nearestClcokInTime.get(ClockPointEnum.AFTER.getKey()) != null) {
										newPonit = newPonit + "|" + ClockPointEnum.AFTER.getKey();
										if (afterClcokInTime.split("\\|").length == 4) {
											newPonit = newPonit + "|" + afterClcokInTime.split("\\|")[3];
										}
										clcokInTimeData.remove(afterClcokInTimeData);
										afterClcokInTimeData = Maps.newHashMap();
										afterClcokInTimeData.put(newPonit, nearestClcokInTime.get(ClockPointEnum.AFTER.getKey()));
										clcokInTimeData.add(i + 1, afterClcokInTimeData);
									} else {
										afterClcokInTimeData.put(afterClcokInTime, null);
									}
								}
							} else if (DateUtil.getTime(signdateTime).compareTo(DateUtil.getTime(middileTime)) > 0) {
								// A record later than the midpoint is taken from the earlier
								// point, which keeps its key with a null value; the later point
								// keeps the record.
								beforeClcokInTimeData.put(beforeClcokInTime, null);
							}

						}
					}

				}

		return clcokInTimeData;
	}

	/**
	 * 获取后面的打卡时间点
	 * @param needClockDateList 上下班打卡时间列表
	 * @param time  日程上下班卡点时间点
	 * @return  返回 日程上下班卡点时间点后面的一个上班打卡或者下班打卡
	 */
	public String getNextClockTime(List<String> needClockDateList, String time) {
		// Index 0 means "not found", since a match always yields at least 1. Returns "" when time
		// is absent or is the last entry. Example: dated [08:00, 12:00, 13:00] with 12:00 gives
		// 13:00.
		int index = 0;
		for (int i = 0; i < needClockDateList.size(); i++) {
			if (needClockDateList.get(i).equals(time)) {
				index = i + 1;
				break;
			}
		}
		if (index < needClockDateList.size() && index != 0) {
			return needClockDateList.get(index);
		} else {
			return "";
		}
	}

	/**
	 * 获取前面的打卡时间点
	 * @param needClockDateList 上下班打卡时间列表
	 * @param time  日程上下班卡点时间点
	 * @return  返回 日程上下班卡点时间点前面的一个上班打卡或者下班打卡
	 */
	public String getBeforeClockTime(List<String> needClockDateList, String time) {
		// A match at position 0 yields -1 and returns "". If time is absent, index stays 0 and the
		// first entry is returned, not "". Example: dated [08:00, 12:00, 13:00] with 12:00 gives
		// 08:00.
		int index = 0;
		for (int i = 0; i < needClockDateList.size(); i++) {
			if (needClockDateList.get(i).equals(time)) {
				index = i - 1;
				break;
			}
		}
		if (index >= 0) {
			return needClockDateList.get(index);
		} else {
			return "";
		}
	}

}
