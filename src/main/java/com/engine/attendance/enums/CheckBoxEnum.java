/*
 * Gives the stored values of checkbox fields. Callers compare a field with CHECKED's key, so any
 * other value, null included, counts as unchecked.
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 复选框
 */
public enum CheckBoxEnum implements BaseEnum {
    CHECKED("1","选中"),
    UNCHECKED("0","未选中");

    private String key;

    private String value;

    CheckBoxEnum(String key, String value) {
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
