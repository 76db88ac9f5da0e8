package com.mivarex.zhongzijianzhi.util;

import com.google.gson.j;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One shared parser for single objects; list parsing creates new instances each time.
 */
public class JsonUtils {

    private static com.google.gson.d gson = new com.google.gson.d();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.a(json, classOfT);
    }

    public static <T> T fromJson(JSONObject json, Class<T> classOfT) {
        return fromJson(json.toString(), classOfT);
    }

    /**
     * Parses generically into element trees first, then converts each, because erased T cannot be
     * passed straight as a list type.
     */
    public static <T>ArrayList<T> fromJsonList(String json, Class<T> clazz) {
        //先解析成元素列表，再把每个元素转换成T
        Type type = new com.google.gson.b.a_2<ArrayList<j>>() {
        }.b();
        ArrayList<j> jsonObjectList = new com.google.gson.d().a(json, type);

        ArrayList<T> listOfT = new ArrayList<>();
        for (j jsonObject : jsonObjectList) {
            listOfT.add(new com.google.gson.d().a(jsonObject, clazz));
        }
        return listOfT;
    }

}
