/*
 * Enumerates the attendance item types, such as late, absent, overtime and missed punch. Each
 * pairs a digit-string key from "0" to "9" with a Chinese label, both returned through the
 * BaseEnum getters.
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 考勤项目类型
 */
public enum AttendanceItemTypeEnum implements BaseEnum {
    LATE("0","迟到"),
    LEAVE_EARLY("1","早退"),
    ABSENTEESIM("2","旷工"),
    HOLIDAY("3","假期"),
    WORK_OVERTIME("4","加班"),
    EVECTION("5","出差"),
    PUNCH_IN_AGAIN("6","补打卡"),
    ALLOWANCE("7","津贴"),
    OTHER("8","其他"),
    MISSE_CARD("9", "漏打卡");

    private String  key;

    private String value;

    AttendanceItemTypeEnum(String key,String value){
        this.key=key;
        this.value=value;
    }
    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }
}
