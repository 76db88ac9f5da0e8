// Plain stand-in for the outside screen-scaling SDK's AutoUtils, written for this project:
// the app's list rows pass each newly inflated row here; the stand-in leaves sizes as they are.
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {

    /**
     * Scales the view's sizes to the screen; this stand-in keeps the sizes of the layout.
     */
    public static void auto(View view) {
    }
}
