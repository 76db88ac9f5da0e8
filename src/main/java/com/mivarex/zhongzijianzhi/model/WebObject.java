/*
 * Keeps one JSONObject in a static field shared by every instance; page JavaScript can call getZz
 * to read it as text.
 */
package com.mivarex.zhongzijianzhi.model;

import android.webkit.JavascriptInterface;

import org.json.JSONObject;

public class WebObject {
    public static JSONObject zz;

    @JavascriptInterface
    public String getZz() {
        return zz == null ? null : zz.toString();
    }

    public JSONObject setZz(JSONObject zz) {
        WebObject.zz = zz;
        return zz;
    }
}
