// Plain stand-in for the outside map SDK's map view, written for this project.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

/**
 * A map without tiles: a plain background on which each marker is a tappable icon (its title as
 * content description) and the device's position a blue dot, placed by the Web Mercator
 * projection around the map status' target at its zoom.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map;
    private final View myLocationView;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        setBackgroundColor(0xFFEAE6DC);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFF3385FF);
        dot.setStroke(dp(2), Color.WHITE);
        myLocationView = new View(context);
        myLocationView.setBackground(dot);
        myLocationView.setVisibility(GONE);
        addView(myLocationView, new LayoutParams(dp(14), dp(14)));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * The stand-in draws nothing between frames, so there is nothing to resume, pause or free.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    void addMarkerView(final Marker marker) {
        ImageView view = new ImageView(getContext());
        if (marker.icon != null) {
            view.setImageResource(marker.icon.resourceId);
        }
        view.setContentDescription(marker.getTitle());
        view.setTag(marker);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.clickMarker(marker);
            }
        });
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void showMyLocation() {
        myLocationView.setVisibility(map.myLocationEnabled && map.locationData != null ? VISIBLE : GONE);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LatLng centre = centre();
        if (centre == null) {
            return;
        }
        float zoom = map.status != null ? map.status.zoom : BaiduMap.DEFAULT_ZOOM;
        // Coordinates are projected as given; the SDK reads LatLng as BD09 by default, so the same
        // numbers sit elsewhere on a real map.
        double worldSize = 256 * getResources().getDisplayMetrics().density * Math.pow(2, zoom);
        double centreX = projectX(centre.longitude) * worldSize;
        double centreY = projectY(centre.latitude) * worldSize;
        int midX = (right - left) / 2;
        int midY = (bottom - top) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            double latitude;
            double longitude;
            boolean marker = child.getTag() instanceof Marker;
            if (marker) {
                LatLng position = ((Marker) child.getTag()).getPosition();
                latitude = position.latitude;
                longitude = position.longitude;
            } else if (child == myLocationView && map.locationData != null) {
                latitude = map.locationData.latitude;
                longitude = map.locationData.longitude;
            } else {
                continue;
            }
            int x = midX + (int) Math.round(projectX(longitude) * worldSize - centreX);
            int y = midY + (int) Math.round(projectY(latitude) * worldSize - centreY);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // A marker's icon points down at its position; the dot is centred on it.
            int childTop = marker ? y - height : y - height / 2;
            child.layout(x - width / 2, childTop, x - width / 2 + width, childTop + height);
        }
    }

    private LatLng centre() {
        if (map.status != null && map.status.target != null) {
            return map.status.target;
        }
        if (!map.markers.isEmpty()) {
            return map.markers.get(0).getPosition();
        }
        if (map.locationData != null) {
            return new LatLng(map.locationData.latitude, map.locationData.longitude);
        }
        return null;
    }

    /**
     * Web Mercator x of the longitude, 0..1 across the world.
     */
    private static double projectX(double longitude) {
        return (longitude + 180) / 360;
    }

    /**
     * Web Mercator y of the latitude, 0..1 from north to south.
     */
    private static double projectY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
