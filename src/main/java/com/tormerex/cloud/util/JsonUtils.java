/*
 * Wraps fastjson parsing and serialization for the app. The to* parsers return null for null or
 * empty input and for any parse failure, and log the input through LogManager.debug, which prints
 * only when its debug flag is set. parseObject and toList skip those checks and let exceptions
 * reach the caller. toJson serializes with circular-reference detection off, and toDebugJson
 * serializes only when the app reports debugging enabled.
 */
package com.tormerex.cloud.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.JsonType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonUtils {
    public static JSONObject toJsonObject(String json){
        try {
            if(!TextUtils.isEmpty(json))
                return JSON.parseObject(json);
        } catch (Exception e) {
            LogManager.debug("JsonUtils  toJsonObject " + json);
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T toObject(String json, JsonType jsonType){
        try {
            if(!TextUtils.isEmpty(json)) {
                return JSON.parseObject(json, jsonType.getType());
            }
        }catch (Exception e){
            LogManager.debug("JsonUtils  toObject " + json);
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        try {
            if(!TextUtils.isEmpty(json))
                return JSON.parseObject(json, clazz);
        }catch (Exception e){
            LogManager.debug("JsonUtils  toObject " + json);
            e.printStackTrace();
        }
        return null;
    }
    public static String toJson(Object obj){
        String result=null;
        try {
            // With DisableCircularReferenceDetect, an object reached twice is written out in full
            // each time instead of as a "$ref" reference, so the output is plain JSON.
            result = JSON.toJSONString(obj,SerializerFeature.DisableCircularReferenceDetect);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String toDebugJson(Object obj){
        if(App.getInstance().isDebugEnabled()){
            return toJson(obj);
        }else{
            // Outside debug mode the object is not serialized at all, and this fixed placeholder
            // string is returned instead.
            return "IS NOT DEBUG";
        }
    }

    public static <T> ArrayList<T> toArray(String json, Class<T> clazz){
        try {
            if(!TextUtils.isEmpty(json))
                return (ArrayList<T>) JSON.parseArray(json, clazz);
        }catch (Exception e){
            LogManager.debug("JsonUtils  toArray " + json);
            e.printStackTrace();
        }
        return null;
    }

    public static Map<String, String> toMap(String json){
        try {
            if(!TextUtils.isEmpty(json))
                return (Map<String, String>) JSONObject.parse(json);
        }catch (Exception e){
            LogManager.debug("JsonUtils  toMap " + json);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike toObject, the input is not screened for empty text, and parse errors propagate to the
     * caller.
     */
    public static <T> T parseObject(String json,Class<T> clazz) throws Exception{
        return JSON.parseObject(json,clazz);
    }

    public static <T> List<T> toList(String json,Class<T> clazz) throws Exception{
        return JSON.parseArray(json, clazz);
    }
}
