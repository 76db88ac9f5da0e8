// Plain stand-in for the outside map SDK's coordinate, written for this project.
package com.baidu.mapapi.model;

/**
 * A point on the earth in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
