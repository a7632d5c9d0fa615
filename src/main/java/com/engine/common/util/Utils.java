/*
 * Attendance helpers: maps table names to form model ids, picks the clock-in records nearest a
 * time point, and converts durations between accounting units, rounding them to a multiple of a
 * quantity. The nearest-record search parses each record's signdate and signtime through
 * DateUtil.getTime. The unit conversion scales by the getMinutes value of the source unit and of
 * the target AccountingUnitEnum entry.
 */
package com.engine.common.util;

import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.ClockPointEnum;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import weaver.general.Util;

public class Utils {

    /**
     * 表名 -> 建模表单id
     */
    public static Map<String, String> getFormmodeIdMap() {
        String sql = "select a.id,b.tablename from modeinfo a join workflow_bill b on a.formid=b.id order by a.id";
        Map<String, String> formmodeIdMap = Maps.newHashMap();
        for (Map<String, Object> map : DbTools.getSqlToList(sql)) {
            // The query is ordered by id, so with putIfAbsent the smallest id wins when several
            // forms share one table name.
            formmodeIdMap.putIfAbsent(Util.null2String(map.get("tablename")), Util.null2String(map.get("id")));
        }
        return formmodeIdMap;
    }

    /**
     * 与时间点相等、在其之前最近、在其之后最近的打卡记录，分别以 ClockPointEnum 的 EQUAL、BEFORE、AFTER 为键
     */
    public static Map<String, Map<String, Object>> getNearestClcokInTimeCmd(String time, List<Map<String, Object>> clockInTimeList) {
        LocalDateTime pointTime = DateUtil.getTime(time);
        Map<String, Map<String, Object>> resultMap = Maps.newHashMap();
        LocalDateTime before = null;
        LocalDateTime after = null;
        for (Map<String, Object> clockInTime : clockInTimeList) {
            // signdate and signtime joined by a space must match DateUtil's yyyy-MM-dd HH:mm[:ss]
            // form, or parsing throws.
            LocalDateTime signTime = DateUtil.getTime(clockInTime.get("signdate") + " " + clockInTime.get("signtime"));
            // Among equal-time records the last one wins, while the strict comparisons below keep
            // the first one found when BEFORE or AFTER candidates tie.
            if (signTime.isEqual(pointTime)) {
                resultMap.put(ClockPointEnum.EQUAL.getKey(), clockInTime);
            } else if (signTime.isBefore(pointTime) && (before == null || signTime.isAfter(before))) {
                before = signTime;
                resultMap.put(ClockPointEnum.BEFORE.getKey(), clockInTime);
            } else if (signTime.isAfter(pointTime) && (after == null || signTime.isBefore(after))) {
                after = signTime;
                resultMap.put(ClockPointEnum.AFTER.getKey(), clockInTime);
            }
        }
        return resultMap;
    }

    /**
     * 以 unit 计的时长折算为核算单位 hsdw，按核算量 hsl 向上取整
     */
    public static String getItemduration(double hsl, String hsdw, double duration, AccountingUnitEnum unit) {
        return accounting(hsl, hsdw, duration, unit, RoundingMode.UP);
    }

    /**
     * 以 unit 计的时长折算为核算单位 hsdw，按核算量 hsl 向下取整
     */
    public static String getItemdurationDown(double hsl, String hsdw, double duration, AccountingUnitEnum unit) {
        return accounting(hsl, hsdw, duration, unit, RoundingMode.DOWN);
    }

    private static String accounting(double hsl, String hsdw, double duration, AccountingUnitEnum unit, RoundingMode roundingMode) {
        BigDecimal value = BigDecimal.valueOf(duration);
        // value becomes duration times the source unit's minutes divided by the target unit's
        // minutes, so 90 in a 1-minute unit becomes 1.5 in a 60-minute unit. If hsdw matches no
        // key, value stays in the source unit.
        for (AccountingUnitEnum accountingUnit : AccountingUnitEnum.values()) {
            if (accountingUnit.getKey().equals(hsdw)) {
                value = value.multiply(BigDecimal.valueOf(unit.getMinutes())).divide(BigDecimal.valueOf(accountingUnit.getMinutes()), 10, RoundingMode.HALF_UP);
            }
        }
        if (hsl > 0) {
            BigDecimal quantity = BigDecimal.valueOf(hsl);
            // The value is rounded to a whole count of hsl and then multiplied back: 1.5 with hsl
            // 0.5 stays 1.5, while with hsl 1 UP gives 2 and DOWN gives 1. An hsl of zero or less
            // skips this rounding.
            value = value.divide(quantity, 0, roundingMode).multiply(quantity);
        }
        // This removes the zeros left by the scale-10 division, so 1.5000000000 prints as "1.5",
        // and it avoids exponent notation.
        return value.stripTrailingZeros().toPlainString();
    }
}
