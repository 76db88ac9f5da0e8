/*
 * Plots the stores behind a list of activities on a Baidu map and helps the user get to one. A
 * JSON string of ActivitDetail objects arrives as the "data" extra, and buildStoreList groups it
 * into one StoreInfo per storeFrontId. addStoreMarkers adds one marker per store, and a single
 * location fix records the user's position. Clicking a marker shows that store's name, address and
 * distance, zooms in, and shows a button that starts Baidu transit route planning. The location
 * listener and the marker handler write the same card views, so whichever ran last decides what
 * they show.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.helper.LogUtil;
import com.mivarex.zhongzijianzhi.model.StoreInfo;
import com.mivarex.zhongzijianzhi.model.rep.ActivitDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreListMapActivity extends BaseActivity {
    private TextView nameView;
    private TextView addressView;
    private TextView distanceView;
    /**
     * Shown in the distance slot when the card describes the user's own position rather than a
     * store.
     */
    private final String currentLocationLabel = "当前所在位置";
    MapView mapView;
    private TextView navButton;

    private BaiduMap baiduMap;
    /**
     * Raw JSON taken from the intent; when it is empty or missing, there are no stores and no
     * markers.
     */
    String activityData;
    List<ActivitDetail> activityList;
    /**
     * The index i here matches the "index" extra of the i-th marker, so this list must not be
     * reordered or rebuilt after addStoreMarkers runs.
     */
    List<StoreInfo> storeList = new ArrayList<>();

    /**
     * Set by the location listener. Until the first fix they hold 0.0, and both the distance and
     * the route start use those values.
     */
    double userLatitude;
    double userLongitude;
    /**
     * The selected store, written on each marker click and read by the navigation button.
     */
    LatLng storeLocation;
    String storeName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_list_map;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        bindBackButton();
        mapView = (MapView) findViewById(R.id.bmapView);
        navButton = (TextView) findViewById(R.id.nav);
        nameView = (TextView) findViewById(R.id.name);
        addressView = (TextView) findViewById(R.id.address);
        distanceView = (TextView) findViewById(R.id.distance);
        baiduMap = mapView.getMap();

    }

    @Override
    protected String getTitleText() {
        return "店面列表";
    }

    @Override
    protected void initData() {
        activityData = (String) getIntent()
                .getSerializableExtra("data");
        LogUtil.logWithTag("activityResList", activityData);
    }


    @Override
    protected void initListeners() {
        // Without data storeList stays empty, so no store markers are added.
        if (!TextUtils.isEmpty(activityData)) {
            activityList = JsonUtils.fromJsonList(activityData,
                    ActivitDetail.class);

            buildStoreList();
        }
        // Location and markers start independently of each other; the markers need only storeList,
        // which buildStoreList has already filled at this point.
        startLocation();
        addStoreMarkers();

        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route starts from the last recorded user position and ends at the most
                // recently clicked store, using the bus_recommend_way strategy. Any exception
                // thrown while opening the route is printed and otherwise ignored.
                LatLng myLocation = new LatLng(userLatitude,userLongitude);
                RouteParaOption para = new RouteParaOption()
                        .startPoint(myLocation)
                        .startName("我的位置")
                        .endPoint(storeLocation)
                        .endName(storeName)
                        .busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
                try {
                    BaiduMapRoutePlan.openBaiduMapTransitRoute(para, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                storeLocation = marker.getPosition();
                storeName = marker.getTitle();
                navButton.setVisibility(View.VISIBLE);
                Bundle bundle = marker.getExtraInfo();
                // The index stored by addStoreMarkers maps the marker back to its StoreInfo, since
                // the marker itself carries only a position and a title.
                int pos = bundle.getInt("index");
                StoreInfo store = storeList.get(pos);
                nameView.setText(store.name);
                addressView.setText(store.address);
                // The distance is truncated to whole metres and shown in kilometres with one
                // decimal, cut off rather than rounded: 2345 m gives 2345/100 = 23 by integer
                // division, then 23/10f = 2.3千米.
                int distance = (int) DistanceUtil.getDistance(new LatLng(userLatitude,userLongitude),
                        new LatLng(storeLocation.latitude,storeLocation.longitude));
                distanceView.setText(distance/100/10f + "千米");

                // Centres the map on the store at zoom level 18.
                MapStatusUpdate status = MapStatusUpdateFactory
                        .newMapStatus(new MapStatus.Builder().zoom(18F)
                                .target(storeLocation).build());
                baiduMap.animateMapStatus(status);
                return false;
            }
        });

    }

    /**
     * Groups activities by storeFrontId in the order ids first appear. The first activity for an
     * id fixes the store's name, address and coordinates; later ones are only appended to the same
     * list, which the map and the StoreInfo share. Coordinates go through Double.parseDouble,
     * which throws for text that is not a number.
     */
    private void buildStoreList() {
        storeList = new ArrayList<>();
        Map<String,List<ActivitDetail>> stores = new HashMap<>();
        for(int i = 0;i < activityList.size();i++) {
            ActivitDetail act = activityList.get(i);
            String key = String.valueOf(act.storeFrontId);
            if(!stores.containsKey(key)) {
                StoreInfo store = new StoreInfo();
                List<ActivitDetail> acts = new ArrayList<>();
                acts.add(act);
                store.id = act.storeFrontId;
                store.name = act.storeFrontName;
                store.address = act.storeFrontAddress;
                store.latitude = Double.parseDouble(act.storeLatitude);
                store.longitude = Double.parseDouble(act.storeLongitude);
                store.activitList = acts;
                storeList.add(store);
                stores.put(key,acts);
            } else {
                List<ActivitDetail> acts = stores.get(key);
                acts.add(act);
            }
        }
    }

    /**
     * Requests a single fix, since the scan span is 0. Address and location description are
     * requested because the listener displays them.
     */
    private void startLocation() {

        locationClient = new LocationClient(getApplicationContext()); // 实例化LocationClient类
        locationClient.registerLocationListener(new LocationListener()); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
        option.setScanSpan(0); //设置为单次定位
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true); // 打开GPS
        option.setLocationNotify(true);// 设置当gps有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);// 需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);// 需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);// stop的时候杀死定位进程
        option.setEnableSimulateGps(false);// 过滤gps仿真结果
        locationClient.setLocOption(option);
        locationClient.start();
    }

    private void addStoreMarkers() {

        // Each store gets its own marker, with its storeList index in the extra bundle; stores
        // that share coordinates produce overlapping markers.
        for(int i = 0;i < storeList.size();i++) {
            StoreInfo store = storeList.get(i);
            LatLng position = new LatLng(store.latitude,store.longitude);
            Bundle bundle = new Bundle();
            bundle.putInt("index",i);

            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.mipmap.icon_gcoding);
            MarkerOptions option = new MarkerOptions()
                    .position(position)
                    .title(store.name)
                    .extraInfo(bundle)
                    .icon(bitmap);
            baiduMap.addOverlay(option);

        }

    }


    /**
     * Created in startLocation, and stopped in onDestroy only if it has started.
     */
    public LocationClient locationClient = null;
    class LocationListener extends BDAbstractLocationListener implements
            BDLocationListener {
        public LocationListener() {

        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A fix fills the card with the user's street and location description, replacing any
            // store details shown there. It also turns on the map's my-location layer, using the
            // fix's radius and direction.
            if (location != null) {
                userLatitude = location.getLatitude();
                userLongitude = location.getLongitude();
                nameView.setText(location.getStreet());
                addressView.setText(location.getLocationDescribe());
                distanceView.setText(currentLocationLabel);
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        // 设置获取到的方向信息
                        .direction(location.getDirection()).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                baiduMap.setMyLocationData(locData);
                baiduMap.setMyLocationEnabled(true);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止定位服务
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }

        mapView.onDestroy();
        BaiduMapRoutePlan.finish(StoreListMapActivity.this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        //同步调用mapView.onResume()
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //同步调用mapView.onPause()
        mapView.onPause();

    }
}
