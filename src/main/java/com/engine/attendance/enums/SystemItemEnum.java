/*
 * Enumerates built-in attendance results: normal, workday, rest day, holiday, abnormal,
 * unscheduled and missed punch, keyed "1" to "7". "100" marks a missing algorithm.
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 系统考勤项目
 */
public enum SystemItemEnum implements BaseEnum {
    NORMAL("1","正常"),
    WORK_DAY("2","工作日"),
    REST_DAY("3","假日"),
    HOLIDAY("4","节日"),
    ABNORMAL("5","异常"),
    NO_SCHEDULING("6","没有排班"),
    MISSING_CLOCK_IN("7","漏打卡"),
    ALGORITHM_MISSING("100","算法缺失");

    private String  key;

    private String value;

    SystemItemEnum(String key,String value){
        this.key=key;
        this.value=value;
    };
    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }


}
