/*
 * Builds per-date shift data for a scheduling query and wraps several attendance commands.
 * getSchedulingInFormation reads scheduling results and class segment rows, then merges overtime
 * plans into them. The result is a list of segment maps for each date, with overtime inserted by
 * start time, alongside the raw results grouped by date. getClockInTime, recordItem,
 * getClockInPointCmd and computeAttendanceDuration pass their params to a command run through the
 * inherited commandExecutor and unwrap one result entry. getNeedRecordClockInTime turns a list of
 * clock-in points into fixed j1..j7 and c1..c7 columns.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.cmd.ComputeAttendanceDurationCmd;
import com.engine.attendance.attendanceanalysis.cmd.GetClockInPointCmd;
import com.engine.attendance.attendanceanalysis.cmd.GetClockInTimeItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.recordDataCmd;
import com.engine.attendance.attendanceanalysis.service.UtilService;
import com.engine.attendance.component.persongroup.service.SchedulingResultsService;
import com.engine.attendance.component.persongroup.service.impl.SchedulingResultsServiceImpl;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.ClockPointEnum;
import com.engine.common.cmd.GetDateCmd;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class UtilServiceImpl extends Service implements UtilService {

	private static final Logger log= LoggerFactory.getLogger(UtilServiceImpl.class);

	/**
	 * Resolved once per instance through ServiceUtil and used only to load the raw scheduling
	 * rows.
	 */
	private SchedulingResultsService schedulingResultsService = ServiceUtil.getService(SchedulingResultsServiceImpl.class);

	@Override
	public Map<String, Object> getSchedulingInFormation(Map<String, Object> params) {
		//获取排班结果
		Map<String,Object> schedulingResultsMap = schedulingResultsService.queryDataTable(params);
		// Callers must supply params that make queryDataTable return a "data" list; the rest of
		// the method iterates it without a null check.
		List<Map<String,Object>> schedulingResultsList = (List)schedulingResultsMap.get("data");
		
		Map<String,Object> schedulMap = Maps.newHashMap();
		
		//取第一条排班结果的pbgl
		String glpb = "";
		// Only the first row's pbgl is used, and it later selects the date-type calendar; with no
		// rows it stays "".
		if(schedulingResultsList.size() > 0){
			glpb = Util.null2String(schedulingResultsList.get(0).get("pbgl"));
		}
		
		//按班次分组
		Map<String,List<Map<String,Object>>> schedulingMap = schedulingResultsList.stream().collect(Collectors.groupingBy(e->Util.null2String(e.get("bcxx")).split("-")[0]));
		
		//按日期分组
		Map<String,List<Map<String,Object>>> schedulingMapBydate = schedulingResultsList.stream().collect(Collectors.groupingBy(e->Util.null2String(e.get("bcrq"))));
		schedulMap.put("schedulingMapBydate", schedulingMapBydate);

		Map<String,List<Map<String,Object>>> resultMap = Maps.newHashMap();
		//获取班次信息
		String sql = "select a.id bcxx,a.edsc,a.zgzsc,a.bcsdxx,a.sfdx,a.sfkt,b.bdlx,a.btgz,a.fgsjd,a.zddxfz,a.dxhs,b.kssj dtkssj,b.jssj dtjssj,b.ksdk,b.jsdk,b.tqdkfzs,b.thdkfzs,b.edxss from uf_jcl_kq_bcxx a left join uf_jcl_kq_bcxx_dt1 b on a.id=b.mainid where a.id in (";
		// Ids are joined into a comma list for the IN clause, skipping empty keys, so "12" and
		// "15" give "12,15," before the trailing comma is cut.
		String bcxxIds = "";
		for(Map.Entry<String, List<Map<String, Object>>> entry : schedulingMap.entrySet()) {
			if(!entry.getKey().equals("")){
				bcxxIds+=entry.getKey()+",";
			}
		}
		List<Map<String,Object>> dataList = Lists.newArrayList();
		// With no class ids the class query is skipped, and dataList stays empty; later this makes
		// edsc default to "0".
		if(!"".equals(bcxxIds)){
			bcxxIds  = bcxxIds.substring(0,bcxxIds.length()-1);
			sql+=bcxxIds+") order by b.kssj";
			dataList =  DbTools.getSqlToList(sql);
			Map<String,List<Map<String,Object>>> dataMap = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("bcxx"))));
			// Each scheduled day of a class gets its own copy of every segment row, tagged with
			// that day's rqlx and sfxx, so edits to one day's maps do not touch another's. If two
			// classes are scheduled on the same bcrq, the one processed later replaces the earlier
			// list.
			dataMap.entrySet().forEach(e1 -> {
				//获取日期下的排班详细
				List<Map<String,Object>> schedulingList = schedulingMap.get(e1.getKey());
				List<Map<String,Object>> bcxxs = e1.getValue();
				for(Map<String,Object> scheduling:schedulingList){
					String bcrq = Util.null2String(scheduling.get("bcrq"));
					String rqlx = Util.null2String(scheduling.get("rqlx"));
					String sfxx = Util.null2String(scheduling.get("sfxx"));

					List<Map<String,Object>> classs = Lists.newArrayList();
					for(Map<String,Object> classSegment:bcxxs){
						Map<String,Object> newMap = Maps.newHashMap();
						newMap.putAll(classSegment);
						newMap.put("rqlx", rqlx);
						newMap.put("sfxx", sfxx);
						classs.add(newMap);
					}
					resultMap.put(bcrq, classs);
				}
				
			});
		}

		// Loads overtime plan lines for the person in pbdx whose start date lies in [startDate,
		// endDate], ignoring rows with a non-zero jbcx. They are grouped by start date, so a plan
		// that crosses midnight is filed under its first day.
		sql = "select b.jbry,b.ksrq,b.kssj,a.jblx,b.jsrq,b.jssj,b.jbsc from uf_jcl_kq_jbjh a left join uf_jcl_kq_jbjh_dt1 b on a.id=b.mainid where b.jbry =? and b.ksrq>=? and b.ksrq<=? and (b.jbcx=0 or b.jbcx is null)";
		Map<String,List<Map<String,Object>>> overtimePlanMap = DbTools.getSqlToList(sql,params.get("pbdx"),params.get("startDate"),params.get("endDate")).stream().collect(Collectors.groupingBy(e->Util.null2String(e.get("ksrq"))));

		List<Map<String,Object>> attendanceItems = (List)params.get("attendanceItems");

		//查询日期类型
		Map<String,Object> dateParam = Maps.newHashMap();
		// The year is the text before the first "-" of startDate, so "2024-03-01" asks for year
		// "2024" of the calendar chosen by glpb.
		dateParam.put("nd", Util.null2String(params.get("startDate")).split("-")[0]);
		dateParam.put("glpb", glpb);
		Map<String,Object> result = commandExecutor.execute(new GetDateCmd(dateParam));
		List<Map<String,Object>> dateList = (List<Map<String,Object>>)result.get("data");
		// Collectors.toMap throws IllegalStateException if two calendar rows share the same rq.
		Map<String,String> dateMap = dateList.stream().collect(Collectors.toMap(e->Util.null2String(e.get("rq")),e1->Util.null2String(e1.get("rqlx"))));
		
		//按照日期遍历加班计划将加班时间段合并到排班信息中
		for(Map.Entry<String, List<Map<String, Object>>> e:overtimePlanMap.entrySet()){
			
			// A date with overtime but no scheduled class still gets a list, so it appears in the
			// result with only overtime segments.
			if(resultMap.get(e.getKey())==null){
				resultMap.put(e.getKey(), Lists.newArrayList());
			}
			
			List<Map<String,Object>> resultList = resultMap.get(e.getKey());
			
			List<Map<String,Object>> schedulingdateMap = schedulingMapBydate.get(e.getKey());
			if(schedulingdateMap==null){
				schedulingdateMap = Lists.newArrayList();
			}

			for(Map<String,Object> overtimePlan : e.getValue()){
				//查询加班规则信息
				Map<String,Object> map = Maps.newHashMap();
				// A plan that ends on a later date than it starts is marked as crossing the day
				// (sfkt checked).
				if(!overtimePlan.get("ksrq").equals(overtimePlan.get("jsrq"))) {
					map.put("sfkt", CheckBoxEnum.CHECKED.getKey());
				}else {
					map.put("sfkt", CheckBoxEnum.UNCHECKED.getKey());
				}
				String querySql = "select id `key`,ksjbbxydk,jsjbbxydk,tqdkyxfzs,thdkyxfzs,jbwdhlfzs,jbzzhlfzs,tqdkjrjb,thdkjrjb,jbscbdccsqsc,zdkcjcxxsc,ccclfs,rzdjbxss,yzdjbxss,zzdjbxss,jbzdzjqye,jbqsfzs,ccqszhdhsfzs,hsl,hsdw from uf_jcl_kq_kqxm where id=?";
				// The attendance item is looked up per plan by its jblx, replacing whatever list
				// params supplied.
				attendanceItems = DbTools.getSqlToList(querySql,overtimePlan.get("jblx"));
			

				// With no scheduling row for the date, the segment is tied to class "0" with an
				// empty bcsdxx.
				map.put("bcxx", schedulingdateMap.isEmpty()||schedulingdateMap.get(0)==null?"0":schedulingdateMap.get(0).get("bcxx"));
				map.put("bcsdxx", schedulingdateMap.isEmpty()||schedulingdateMap.get(0)==null?"":schedulingdateMap.get(0).get("bcsdxx"));
				// These class-level values come from the first row of the combined class query,
				// not from the class scheduled on this date.
				if(dataList.size()>0){
					map.put("edsc", Util.null2String(dataList.get(0).get("edsc")));
					map.put("sfdx", Util.null2String(dataList.get(0).get("sfdx")));
					map.put("zddxfz", Util.null2String(dataList.get(0).get("zddxfz")));
					map.put("dxhs", Util.null2String(dataList.get(0).get("dxhs")));
				}else {
					map.put("edsc", "0");
				}
				map.put("bdlx",ClassSegmentTypeEnum.OVERTIME_PLAN.getKey());
				map.put("dtkssj", overtimePlan.get("kssj"));
				map.put("dtjssj", overtimePlan.get("jssj"));
				map.put("ksdk", CheckBoxEnum.UNCHECKED.getKey());
				map.put("jsdk", CheckBoxEnum.UNCHECKED.getKey());
				if(schedulingdateMap.size()>0){
					map.put("sfxx", Util.null2String(schedulingdateMap.get(0).get("sfxx")));
				}
				// Sixty minutes is the early and late clock-in window unless the attendance item
				// below provides its own values.
				map.put("tqdkfzs", "60");
				map.put("thdkfzs", "60");
				map.put("rqlx", dateMap.get(e.getKey()));
				map.put("edxss", overtimePlan.get("jbsc"));
				map.put("jblx", attendanceItems);

				if(attendanceItems.size()>0){
					map.put("ksdk", attendanceItems.get(0).get("ksjbbxydk"));
					map.put("jsdk",attendanceItems.get(0).get("jsjbbxydk"));
					map.put("tqdkfzs", attendanceItems.get(0).get("tqdkyxfzs"));
					map.put("thdkfzs", attendanceItems.get(0).get("thdkyxfzs"));
					map.put("jbwdhlfzs", attendanceItems.get(0).get("jbwdhlfzs"));
					map.put("jbzzhlfzs", attendanceItems.get(0).get("jbzzhlfzs"));
				}

				// Placement relies on resultList being ordered by dtkssj. The class query sorts by
				// kssj, and each insertion here keeps that order. With 0 or 1 existing segments
				// the overtime is simply appended, whatever its time.
				if(resultList.size()>1){
					String kssjbegin=e.getKey()+" "+resultList.get(0).get("dtkssj");
					String kssjend=e.getKey()+" "+resultList.get(resultList.size()-1).get("dtkssj");
					String kssj = e.getKey()+" "+overtimePlan.get("kssj");
					if(DateUtil.getTime(kssj).compareTo(DateUtil.getTime(kssjbegin))<0){
						resultList.add(0,map);
					}else if(DateUtil.getTime(kssj).compareTo(DateUtil.getTime(kssjend))>0){
						resultList.add(map);
					}else {
						// Finds the first gap where the previous start is at or before the
						// overtime start and the next is at or after it. For example, with
						// segments at 08:00, 13:00 and 18:00, an overtime start of 12:00 matches
						// at j=1 and is inserted between 08:00 and 13:00.
						for(int j=1;j<resultList.size();j++){
							String afterKssj = e.getKey()+" "+resultList.get(j).get("dtkssj");
							String beforeKssj = e.getKey()+" "+resultList.get(j-1).get("dtkssj");

							if(DateUtil.getTime(afterKssj).compareTo(DateUtil.getTime(kssj))>=0 && DateUtil.getTime(beforeKssj).compareTo(DateUtil.getTime(kssj))<=0){
								resultList.add(j,map);
								break;
							}
						}
					}
				}else {
					resultList.add(map);
				}
			}
		}
		schedulMap.put("schedulingResultsMap", resultMap);
		log.info("SchedulingResults : [{}]",resultMap);
		return schedulMap;
	}
	
	@Override
	public List<Map<String,Object>> getClockInTime(Map<String,Object> params){
		Map<String, Object> result = commandExecutor.execute(new GetClockInTimeItemCmd(params));
		// Returns null if the command's result has no "resultList" entry.
		return (List<Map<String, Object>>) result.get("resultList");
	}
	/**
	 * 记录数据
	 * @param params
	 */
	@Override
	public void recordItem(Map<String, Object> params){
		commandExecutor.execute(new recordDataCmd(params));
	}

	@Override
	public Map<String,Object> getNeedRecordClockInTime(List<Map<String, Map<String,Object>>> clcokInTimeData) {
		Map<String,Object> resultMap = Maps.newHashMap();
    	int inIndex = 1;
    	int outIndex = 1;
    	int jcCloumns = 8;
    	// Each element is expected to hold one entry whose key is "time|pointType|timeType". If it
    	// holds several, only the last one iterated is used. An empty map leaves point as "", and
    	// indexing the split then throws ArrayIndexOutOfBoundsException.
    	for(Map<String, Map<String,Object>> clcokInTimeMap:clcokInTimeData){
    		String point="";
    		Map<String,Object> clcokInTime=null;
    		for (Map.Entry<String, Map<String,Object>> entry : clcokInTimeMap.entrySet()) { 
    			point = entry.getKey();
    			clcokInTime = entry.getValue();
    		}
    		String pointTime = point.split("\\|")[0];
    		String pointType = point.split("\\|")[1];
    		String timeType = point.split("\\|")[2];
	    	// Start points fill j1, j2, … and end points fill c1, c2, … in list order; any other
	    	// point type consumes no column.
	    	if(ClockPointEnum.START.getKey().equals(pointType)) {
	    		String key = "j"+inIndex;
	    		// The literal text "NULL" is written both for an EMPTY point and for a point with
	    		// no clock-in record, so the two cases are not told apart in the output.
	    		if(!ClockPointEnum.EMPTY.getKey().equals(timeType)) {
	    			if(clcokInTime!=null) {
	        			String value = Util.null2String(clcokInTime.get("signtime"));
		    			resultMap.put(key, value);
	    			}else {//没打卡记录
	    				resultMap.put(key, "NULL");
	    			}
	    		}else {//空数据
	    			resultMap.put(key, "NULL");
	    		}
    			inIndex++;
	    	}else if(ClockPointEnum.END.getKey().equals(pointType)){
	    		String key = "c"+outIndex;
	    		if(!ClockPointEnum.EMPTY.getKey().equals(timeType)) {
	    			if(clcokInTime!=null) {
	        			String value = Util.null2String(clcokInTime.get("signtime"));
		    			resultMap.put(key, value);
	    			}else {//没打卡记录
	    				resultMap.put(key, "NULL");
	    			}
	    		}else {//空数据
	    			resultMap.put(key, "NULL");
	    		}
    			outIndex++;
	    	}
    	}
    	// Pads unused columns up to index 7. For example, two starts and one end give j1, j2 and
    	// c1 from the data, and j3..j7 and c2..c7 set to "NULL". More than seven points of one
    	// type still get keys such as j8, which this padding never produces.
    	for (int i = inIndex; i < jcCloumns; i++) {
			String key = "j"+i;
			resultMap.put(key, "NULL");
		}
    	for (int i = outIndex; i < jcCloumns; i++) {
			String key = "c"+i;
			resultMap.put(key, "NULL");
		}
		return resultMap;
	}

	@Override
	public List<Map<String,Map<String,Object>>> getClockInPointCmd(Map<String, Object> params) {
		Map<String, Object> resultMap = commandExecutor.execute(new GetClockInPointCmd(params));
		// The list has the shape that getNeedRecordClockInTime accepts.
		return (List<Map<String,Map<String,Object>>>)resultMap.get("clcokInTimeData");
	}

	@Override
	public double computeAttendanceDuration(Map<String,Object> params) {
		Map<String, Object> resultMap = commandExecutor.execute(new ComputeAttendanceDurationCmd(params));
		// The duration is parsed from the text form of the value. A missing entry throws
		// NullPointerException, and non-numeric text throws NumberFormatException.
		return Double.valueOf(resultMap.get("attendanceDuration").toString());
	}

}
