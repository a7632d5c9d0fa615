/*
 * Lists the ways a half day's length can be set: from the shift setting, as a fixed duration, as
 * half the total duration, or as half the rated duration. The keys run from "0" to "3".
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 半天规则
 */
public enum HalfDayRuleREnum implements BaseEnum {
    BY_CLASS_SET("0","按班次设置"),
    FIXED_DURATION("1", "取固定时间"),
    HALF_TOTAL_DURATION("2", "取总时长一半"),
    HALF_RATED_DURATION("3", "取额定时长一半");

    private String key;

    private String value;

    HalfDayRuleREnum(String key, String value) {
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
