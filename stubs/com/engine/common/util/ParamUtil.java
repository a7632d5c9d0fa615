/*
 * Copies the request parameters into a new map, keeping the first value of each name, or an empty
 * string when a name has no value.
 */
package com.engine.common.util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * e-cology 宿主 ParamUtil 的替身：请求参数转为 Map（每个参数取第一个值）。
 */
public class ParamUtil {

    public static Map<String, Object> request2Map(HttpServletRequest request) {
        Map<String, Object> map = new HashMap<>();
        request.getParameterMap().forEach((key, values) -> map.put(key, values.length > 0 ? values[0] : ""));
        return map;
    }
}
