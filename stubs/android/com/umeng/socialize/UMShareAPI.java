// Plain stand-in for the outside share SDK's entry point, written for this project.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Screens pass their activity results on; the stand-in shares through the system chooser and
     * waits for no result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
