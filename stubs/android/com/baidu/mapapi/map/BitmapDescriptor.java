// Plain stand-in for the outside map SDK's marker image, written for this project.
package com.baidu.mapapi.map;

/**
 * A marker image, kept as its drawable resource.
 */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
