// Plain stand-in for the outside location SDK's location fix, written for this project.
package com.baidu.location;

/**
 * One position reported by LocationClient. The stand-in has no address lookup, so street and
 * description are empty.
 */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float direction;

    BDLocation(double latitude, double longitude, float radius, float direction) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Accuracy in metres.
     */
    public float getRadius() {
        return radius;
    }

    /**
     * Bearing in degrees.
     */
    public float getDirection() {
        return direction;
    }

    public String getStreet() {
        // Always empty in this stub; the SDK gives the street when addresses are requested.
        return "";
    }

    public String getLocationDescribe() {
        return "";
    }
}
