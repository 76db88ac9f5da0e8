/*
 * Update check result: an update is needed whenever updateUrl is non-empty, and the description is
 * fixed text.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import android.text.TextUtils;

import java.io.Serializable;

public class AppUpdateInfo implements Serializable {
    public String updateUrl;

    public int must;

    public boolean isNeedUpdate() {
        return !TextUtils.isEmpty(updateUrl);
    }

    public String getUpdateDesc() {
        return "种子兼职新版本发布了，请更新后使用。";
    }
}
