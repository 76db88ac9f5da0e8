// Plain stand-in for the outside map SDK's map controller, written for this project.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what is put on the map (markers, the map status, the device's position) and has its
 * MapView draw it.
 */
public class BaiduMap {
    static final float DEFAULT_ZOOM = 15f;

    private final MapView mapView;
    final List<Marker> markers = new ArrayList<>();
    /**
     * Null until a status is set; the view then centres on the first marker or the device.
     */
    MapStatus status;
    MyLocationData locationData;
    boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Typed Marker here; the SDK's addOverlay returns Overlay.
     */
    public Marker addOverlay(OverlayOptions options) {
        Marker marker = options.createMarker();
        markers.add(marker);
        mapView.addMarkerView(marker);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    /**
     * Moves the map to the new status at once.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        status = update.status;
        mapView.requestLayout();
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        mapView.showMyLocation();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.showMyLocation();
    }

    void clickMarker(Marker marker) {
        if (markerClickListener != null) {
            markerClickListener.onMarkerClick(marker);
        }
    }
}
