package com.mivarex.zhongzijianzhi.helper;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; untagged messages go under the app's own tag.
 */
public class LogUtil {

    /**
     * Tag for messages logged through info(); logWithTag logs under the caller's tag instead.
     */
    private static final String TAG = "zhongzijianzhi";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.i(tag, msg);
    }

}
