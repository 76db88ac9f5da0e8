// Plain stand-in for the outside map SDK's initializer, written for this project.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * Called once by the application before any map is shown; the stand-in map needs no set-up.
     */
    public static void initialize(Context context) {
    }
}
