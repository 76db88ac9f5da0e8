/*
 * Wraps one shared Gson instance for turning JSON text or org.json objects into typed objects and
 * lists.
 */
package com.mivarex.zhongzijianzhi.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class JsonUtils {

    private static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(JSONObject json, Class<T> classOfT) {
        return fromJson(json.toString(), classOfT);
    }

    /**
     * Expects a JSON array of objects. The array is read as a list of JsonObject, and each element
     * is then converted to clazz. An array of two objects yields a two-item ArrayList of T in the
     * same order.
     */
    public static <T>ArrayList<T> fromJsonList(String json, Class<T> clazz) {
        //先解析成元素列表，再把每个元素转换成T
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        ArrayList<JsonObject> jsonObjectList = new Gson().fromJson(json, type);

        ArrayList<T> listOfT = new ArrayList<>();
        for (JsonObject jsonObject : jsonObjectList) {
            listOfT.add(new Gson().fromJson(jsonObject, clazz));
        }
        return listOfT;
    }

}
