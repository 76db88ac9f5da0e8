/*
 * Map screen for a single store front passed in under the Intent extra "stroe". It puts a marker
 * at the store's position, shows its area and address, and starts the Baidu location client. Each
 * location fix updates the user's own coordinates and the distance to the store. The nav button
 * then opens a transit route from the last known position to the store. The MapView gets the
 * activity's resume, pause and destroy calls, and onDestroy also stops location and ends route
 * planning.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.model.rep.StoreFrontDetail;

public class StoreMapActivity extends BaseActivity {
    private TextView addressView;
    private TextView distanceView;
    MapView mapView;

    StoreFrontDetail store;

    /**
     * Written by LocationListener and read by the nav button. Until the first fix arrives, both
     * are 0.0, and a route started then begins at that point.
     */
    double longitude;
    double latitude;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_map;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        bindBackButton();
        mapView = (MapView) findViewById(R.id.bmapView);
        addressView = (TextView) findViewById(R.id.address);
        distanceView = (TextView) findViewById(R.id.distance);
    }

    @Override
    protected void initData() {
        store = (StoreFrontDetail) getIntent().getSerializableExtra("stroe");
    }

    @Override
    protected void initListeners() {
        if (store != null) {
            // The marker and address are shown only when a store was passed in.
            addMarker(store.latitude, store.longitude);
            addressView.setText(store.areaname + store.address);
        }
        // Location starts even when store is null; the location callback and the nav button then
        // leave the store's distance and route out.
        startLocation();

        findViewById(R.id.nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (store == null) {
                    return;
                }
                // Uses the last stored fix rather than asking for a new one, so the start point
                // can lag behind the user's current position.
                LatLng startPoint = new LatLng(latitude, longitude);
                LatLng endPoint = new LatLng(store.latitude, store.longitude);
                RouteParaOption paraOption = new RouteParaOption()
                        .startPoint(startPoint)
                        .endPoint(endPoint)
                        .busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
                // Any exception from launching the route is only printed, so the tap then has no
                // visible effect.
                try {
                    BaiduMapRoutePlan.openBaiduMapTransitRoute(paraOption, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public LocationClient locationClient = null;

    private void startLocation() {
        locationClient = new LocationClient(getApplicationContext()); //声明LocationClient类
        locationClient.registerLocationListener(new LocationListener()); //注册监听函数
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        locationOption.setCoorType("bd09ll"); //设置返回定位结果是百度经纬度，默认值gcj02
        locationOption.setScanSpan(0); //设置发起定位请求的间隔时间
        locationOption.setIsNeedAddress(true); //返回的定位结果包含地址信息
        locationOption.setOpenGps(true); // 设置是否使用gps
        locationOption.setLocationNotify(true); //设置是否当gps有效时按照1S/1次频率输出GPS结果
        locationOption.setIsNeedLocationDescribe(true); //设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        locationOption.setIsNeedLocationPoiList(true); //设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        locationOption.setIgnoreKillProcess(false); //设置定位SDK是否在后台服务，默认是true停止服务。
        locationOption.setEnableSimulateGps(false); //设置是否需要过滤GPS仿真结果，默认需要
        locationClient.setLocOption(locationOption);
        locationClient.start();
    }

    class LocationListener extends BDAbstractLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (null != bdLocation) {
                // The coordinates are saved before the store check, so the nav button's start
                // point is updated even though no distance is shown without a store.
                latitude = bdLocation.getLatitude();
                longitude = bdLocation.getLongitude();
                if (store == null) {
                    return;
                }
                LatLng startPoint = new LatLng(latitude, longitude);
                LatLng endPoint = new LatLng(store.latitude, store.longitude);
                int d = (int) DistanceUtil.getDistance(startPoint, endPoint);
                // The distance in metres is cut to whole hundreds by integer division and then
                // shown in kilometres. For example, 2567 m gives 2567 / 100 = 25, and 25 / 10.0f =
                // 2.5, so the view shows "2.5千米".
                distanceView.setText(d / 100 / 10.0f + "千米");
            }
        }
    }

    /**
     * 添加标识
     * @param latitude
     * @param longitude
     */
    private void addMarker(double latitude, double longitude) {
        LatLng point = new LatLng(latitude, longitude);
        BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(R.mipmap.store_address);
        OverlayOptions option = new MarkerOptions().position(point).icon(marker);
        // The marker goes on the map owned by the MapView from the layout, so mapView must already
        // be bound, as it is in initViews.
        BaiduMap baiduMap = mapView.getMap();
        baiduMap.addOverlay(option);
    }



    @Override
    protected String getTitleText() {
        return "位置";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the client only if it was created and is running, then releases the map and ends
        // route planning for this activity.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
        mapView.onDestroy();
        BaiduMapRoutePlan.finish(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's resume and pause calls forwarded to it, so these overrides
        // pass them on after the superclass call.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
}
