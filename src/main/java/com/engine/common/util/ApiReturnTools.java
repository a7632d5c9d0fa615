/*
 * Builds the JSON text that the endpoints return. success wraps data with code "200" and msg
 * "success"; error carries only code and msg. LinkedHashMap keeps the key order code, msg, data in
 * the output, and one shared ObjectMapper does every serialization.
 */
package com.engine.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口返回的 JSON 文本
 */
public class ApiReturnTools {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String success(Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", "200");
        result.put("msg", "success");
        result.put("data", data);
        return toJson(result);
    }

    public static String error(String code, String msg) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        return toJson(result);
    }

    private static String toJson(Map<String, Object> result) {
        try {
            return MAPPER.writeValueAsString(result);
        } catch (JsonProcessingException e) {
            // Serialization failures surface as an unchecked IllegalStateException, so callers do
            // not handle the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
