/*
 * Classifies calendar dates as workday, holiday, public rest day, compensatory leave day or
 * shift-swap day. The keys run from "0" to "4" and are exposed through the BaseEnum key and value
 * getters.
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 日期类别（工作日、节假日、公休日、调休日、调班日）
 */
public enum DateTypeEnum implements BaseEnum {
    WORK_DAY("0","工作日"),
    HOLIDAY("1", "节假日"),
    PUBLIC_RESTDAY("2","公休日"), //公休日
    EXCHANGE_LEAVEDAY("3","调休日"), // 调休日
    CHANGECLASS("4","调班日"); // 调班日

    private String  key;

    private String value;

    DateTypeEnum(String key,String value){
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
