/*
 * Lists the units an attendance item's hsdw can name, each with its key, a label and the number of
 * minutes in one unit.
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 核算单位（考勤项目的 hsdw）
 */
public enum AccountingUnitEnum implements BaseEnum {
    MINUTES("0","分钟", 1),
    HOUR("1","小时", 60),
    DAY("2","天", 480);//按 8 小时折算一天

    private String key;

    private String value;

    /**
     * 一个单位折合的分钟数
     */
    private int minutes;

    AccountingUnitEnum(String key, String value, int minutes) {
        this.key = key;
        this.value = value;
        this.minutes = minutes;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Minutes per unit: 2 in HOUR is 120 minutes, and 1 in DAY is 480.
     */
    public int getMinutes() {
        return minutes;
    }
}
