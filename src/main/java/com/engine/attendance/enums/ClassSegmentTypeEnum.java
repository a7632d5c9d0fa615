/*
 * Lists the kinds of time segment a shift can contain, such as work time, breaks, dining, overtime
 * plans, leave and business trips. Each is keyed by a digit string from "0" to "8" and carries a
 * display label.
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 班次时间段类型
 */
public enum ClassSegmentTypeEnum implements BaseEnum {
    WORK_TIME("0","工作时段"),//工作时段
    REST_AND_DINE("1","休息就餐"),//休息和就餐
    EXTENDED_OVERTIME("2","延长加班"),//延长加班
    EARLY_OVERTIME("3","早到加班"),//早到加班
    REST_PERIOD("4","休息时段"),//休息时段
    DINING_PERIOD("5","就餐时段"),//就餐时段
    OVERTIME_PLAN("6","加班计划"),//加班计划
    ASK_FOR_LEAVE("7", "请假假期"), // 请假假期
    EVECTION("8","外出出差"); // 外出出差

    private String key;

    private String value;

    ClassSegmentTypeEnum(String key,String value) {
        this.key = key;
        this.value = value;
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
