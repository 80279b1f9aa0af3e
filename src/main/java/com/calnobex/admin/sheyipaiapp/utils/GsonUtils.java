/*
 * Static JSON helpers built on Gson and org.json. Most methods catch parse errors, print the stack
 * trace and return null instead of throwing.
 */
package com.calnobex.admin.sheyipaiapp.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtils {


    public static String toJson(Map<?, ?> map) {
        String string = null;

        try {
            string = new Gson().toJson(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }


    public static <T> T fromJson(String json, Class<T> tClass) {
        T t = null;
        Gson gson = new Gson();
        try {
            t = gson.fromJson(json, tClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
    public static HashMap<String, Object> parseHashMap(String response){

        HashMap<String, Object> objectHashMap=null;

        Gson gson=new Gson();
        // The anonymous TypeToken subclass keeps the generic HashMap<String, Object> type, so Gson
        // builds that map; with Gson's defaults, JSON numbers come back as Double.
        Type collectionType = new TypeToken<HashMap<String, Object>>(){}.getType();

        try {

            objectHashMap=gson.fromJson(response,collectionType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return objectHashMap;
    }


    public static List<?> fromJsonList(String json, Type type) {

        Gson gson = new Gson();
        // Unlike the other methods, parse errors from Gson propagate to the caller here.
        return gson.fromJson(json, type);
    }
    /**
     * 获取包含某个参数的名字的json里面的参数值
     */
    public static String getJsonValue(String json,String valueName){
        String value=null;
        JSONObject jsonObject;
        // Null or empty input returns null, while text that lacks valueName returns an empty
        // string.
        if (TextUtils.isEmpty(json)) return value;

        // A plain substring test over the whole text, so a match inside a value or a nested key
        // still goes on to parse and ends with null from the caught JSONException.
        if (!json.contains(valueName)) {
            value="";
        }else{
            try {
                jsonObject = new JSONObject(json);
                value=jsonObject.getString(valueName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
