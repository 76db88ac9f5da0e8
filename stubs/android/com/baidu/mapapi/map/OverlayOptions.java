// Plain stand-in for the outside map SDK's overlay options, written for this project.
package com.baidu.mapapi.map;

/**
 * What BaiduMap.addOverlay puts on the map.
 */
public abstract class OverlayOptions {

    abstract Marker createMarker();
}
