// Plain stand-in for the outside map SDK's route request, written for this project.
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

/**
 * Where a route starts and ends, as handed to BaiduMapRoutePlan.
 */
public class RouteParaOption {
    LatLng startPoint;
    LatLng endPoint;
    String startName;
    String endName;
    EBusStrategyType busStrategyType;

    public enum EBusStrategyType {
        bus_recommend_way
    }

    public RouteParaOption startPoint(LatLng point) {
        this.startPoint = point;
        return this;
    }

    public RouteParaOption endPoint(LatLng point) {
        this.endPoint = point;
        return this;
    }

    public RouteParaOption startName(String name) {
        this.startName = name;
        return this;
    }

    public RouteParaOption endName(String name) {
        this.endName = name;
        return this;
    }

    public RouteParaOption busStrategyType(EBusStrategyType type) {
        this.busStrategyType = type;
        return this;
    }
}
