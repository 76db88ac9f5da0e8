// Plain stand-in for the outside map SDK's route planner, written for this project.
package com.baidu.mapapi.utils.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands route planning on to whatever map app the device has, through a geo: URI of the
 * destination (map apps route to it from the device's own position, which is the start the
 * callers pass).
 */
public class BaiduMapRoutePlan {

    /**
     * Opens the destination in a map app; throws ActivityNotFoundException when there is none.
     */
    public static void openBaiduMapTransitRoute(RouteParaOption option, Context context) {
        String point = option.endPoint.latitude + "," + option.endPoint.longitude;
        String label = option.endName != null ? "(" + Uri.encode(option.endName) + ")" : "";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + point + label));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Called when the screen that planned routes goes away; the stand-in holds nothing to free.
     */
    public static void finish(Context context) {
    }
}
