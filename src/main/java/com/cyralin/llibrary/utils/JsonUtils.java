package com.cyralin.llibrary.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON 与对象互转（Gson）。
 * <p>
 * A value that is already a String counts as JSON text: toJson gives it back unchanged and
 * fromJson parses it (pay contents arrive either as text or as a JSON object).
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return (String) value;
        }
        return GSON.toJson(value);
    }

    public static String toJsonString(Object value) {
        return toJson(value);
    }

    public static String toStringValue(Object value) {
        return toJson(value);
    }

    /**
     * 支付内容的字符串形式（文本原样，对象转 JSON）。
     */
    public static String getPayContent(Object payContent) {
        return toJson(payContent);
    }

    /**
     * 解析失败或输入为空时返回 null。
     */
    public static <T> T fromJson(Object json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    /**
     * 解析失败或输入为空时返回 null。
     */
    public static <T> T fromJson(Object json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            if (json instanceof String) {
                return GSON.fromJson((String) json, type);
            }
            return GSON.fromJson(GSON.toJsonTree(json), type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * JSON 数组转列表；解析失败或输入为空时返回 null。
     */
    public static <T> List<T> toList(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return toList(json, clazz);
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        return toList(json, clazz);
    }
}
