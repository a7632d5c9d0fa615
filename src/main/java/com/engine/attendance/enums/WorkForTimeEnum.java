/*
 * Names time-range scopes by key. It has one constant, ALL_TIME with key "9", read through the
 * same key and label getters as the other enums.
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 作用时段
 */
public enum WorkForTimeEnum implements BaseEnum {
    ALL_TIME("9","全部时段");

    private String key;

    private String value;

    WorkForTimeEnum(String key, String value) {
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
