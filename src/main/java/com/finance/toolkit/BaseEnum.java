/*
 * Contract for enums that expose both a key and a value as strings.
 */
package com.finance.toolkit;

/**
 * 枚举基础接口
 */
public interface BaseEnum {

    String getKey();

    String getValue();
}
