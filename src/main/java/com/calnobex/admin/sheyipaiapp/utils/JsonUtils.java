/*
 * Passes JSON parsing on to GsonUtils.fromJson for the given class.
 */
package com.calnobex.admin.sheyipaiapp.utils;

/**
 * 即 GsonUtils.fromJson：解析失败返回 null。
 */
public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GsonUtils.fromJson(json, clazz);
    }
}
