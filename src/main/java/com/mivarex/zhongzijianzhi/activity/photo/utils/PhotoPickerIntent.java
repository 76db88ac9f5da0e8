/*
 * Intent aimed at PhotoPickerActivity; its setters store the picker's maximum selection count and
 * column count as extras under the keys "MAX_COUNT" and "column".
 */
package com.mivarex.zhongzijianzhi.activity.photo.utils;

import android.content.Context;
import android.content.Intent;

import com.mivarex.zhongzijianzhi.activity.photo.PhotoPickerActivity;

//跳转意图类
public class PhotoPickerIntent extends Intent {
    @SuppressWarnings("unused")
    private PhotoPickerIntent() {
        super();
    }

    public PhotoPickerIntent(Context packageContext) {
        super(packageContext, PhotoPickerActivity.class);
    }

    public void setMaxCount(int count) {
        putExtra("MAX_COUNT", count);
    }

    public void setColumn(int count) {
        putExtra("column", count);
    }

}
