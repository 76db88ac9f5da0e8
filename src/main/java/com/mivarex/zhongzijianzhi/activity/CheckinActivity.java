/*
 * Two tasks start together in initListeners. One is a single location fix from the Baidu
 * LocationClient, which fills latitude, longitude and address. The other is the "checkininfo"
 * request, whose reply sets checkinInfo and the button through bindCheckinInfo. A tap sends the
 * stored position only once located is true, and the reply, or a fresh read when the reply is
 * empty, goes back through bindCheckinInfo. checkinInfo thus decides both the button label and
 * whether a tap counts as checking out.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.CheckinInfo;
import com.mivarex.zhongzijianzhi.model.rep.ProjectResponse;
import com.mivarex.zhongzijianzhi.model.req.SignupRequest;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.util.ToastUtils;

/**
 * Checks the user in at the project's store and later out again, with the position of the device.
 * The project comes as the "data" extra (a ProjectResponse) or only as its "projectId". The state
 * is read with "checkininfo"; "checkin" posts the position and the server records it as the check
 * in, or as the check out once checked in.
 */
public class CheckinActivity extends BaseActivity {

    private TextView projectView;
    private TextView storeView;
    private TextView infoView;
    private TextView locationView;
    private Button checkinButton;

    private ProjectResponse project;
    /**
     * Taken from the project when one is given, else from the "projectId" extra, and 0 when
     * neither is present.
     */
    private long projectId;
    /**
     * Last state from the server; null before the first reply or when none exists.
     */
    private CheckinInfo checkinInfo;

    /**
     * False until the first location fix; checking in waits for it.
     */
    private boolean located;
    private double latitude;
    private double longitude;
    private String address;

    /**
     * Created in startLocation and stopped in onDestroy if it is still running.
     */
    public LocationClient locationClient = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_checkin;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "签到";
    }

    @Override
    protected void initViews() {
        bindBackButton();
        projectView = (TextView) findViewById(R.id.project_name);
        storeView = (TextView) findViewById(R.id.store_name);
        infoView = (TextView) findViewById(R.id.checkin_info);
        locationView = (TextView) findViewById(R.id.location);
        checkinButton = (Button) findViewById(R.id.checkin);
    }

    @Override
    protected void initData() {
        project = (ProjectResponse) getIntent().getSerializableExtra("data");
        if (project != null) {
            projectId = project.id;
            projectView.setText(project.name);
            storeView.setText(project.storeFrontName);
        } else {
            projectId = getIntent().getLongExtra("projectId", 0);
        }
    }

    @Override
    protected void initListeners() {
        checkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkin();
            }
        });
        startLocation();
        loadCheckinInfo();
    }

    /**
     * Builds the request shared by the state read and the check in. The store id is set only when
     * the full project was passed, so a screen opened with projectId alone sends none.
     */
    private SignupRequest createRequest() {
        SignupRequest request = new SignupRequest();
        request.projectId = projectId;
        if (project != null) {
            request.storeId = project.storeFrontId;
        }
        return request;
    }

    private void loadCheckinInfo() {
        NetClient.getInstance().sendRequest(context, "checkininfo", createRequest(), new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String data) {
                // An empty body means no check in today yet.
                bindCheckinInfo(TextUtils.isEmpty(data) ? null : JsonUtils.fromJson(data, CheckinInfo.class));
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Three states: no record, or a signTime of 0, offers 签到; a signTime with an outTime of 0
     * offers 签退; both times set shows 已签退 and disables the button. The project name from the reply
     * is used only when no project extra filled the view.
     */
    private void bindCheckinInfo(CheckinInfo info) {
        checkinInfo = info;
        if (project == null && info != null && !TextUtils.isEmpty(info.name)) {
            projectView.setText(info.name);
        }
        if (info == null || info.signTime == 0) {
            infoView.setText("今日尚未签到");
            checkinButton.setText("签到");
            checkinButton.setEnabled(true);
            return;
        }
        infoView.setText(info.getCheckinInfo());
        if (info.outTime == 0) {
            checkinButton.setText("签退");
            checkinButton.setEnabled(true);
        } else {
            checkinButton.setText("已签退");
            checkinButton.setEnabled(false);
        }
    }

    private void checkin() {
        if (!located) {
            ToastUtils.show(context, "正在定位，请稍候");
            return;
        }
        // Decided before sending and captured as final, so the toast matches what the tap meant
        // even though checkinInfo is replaced when the reply arrives.
        final boolean checkingOut = checkinInfo != null && checkinInfo.signTime != 0;
        SignupRequest request = createRequest();
        // The position is the one stored by the listener. With a scan span of 0 it is taken once
        // and not refreshed while the screen stays open.
        request.startlatidute = latitude;
        request.startLongidute = longitude;
        request.address = address;
        NetClient.getInstance().sendRequest(context, "checkin", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String data) {
                ToastUtils.show(context, checkingOut ? "签退成功" : "签到成功");
                // The reply carries the new state; without it the state is read again.
                if (!TextUtils.isEmpty(data)) {
                    bindCheckinInfo(JsonUtils.fromJson(data, CheckinInfo.class));
                } else {
                    loadCheckinInfo();
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Set up for one high-accuracy fix in bd09ll coordinates, with an address and a location
     * description, which the listener uses for its address fallbacks.
     */
    private void startLocation() {
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(new LocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
        option.setScanSpan(0); //设置为单次定位
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true); // 打开GPS
        option.setIsNeedLocationDescribe(true);// 需要位置语义化结果
        locationClient.setLocOption(option);
        locationClient.start();
    }

    class LocationListener extends BDAbstractLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location leaves located false, so check in stays blocked.
            if (location != null) {
                located = true;
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // Without an address lookup the position is described by its coordinates.
                address = location.getLocationDescribe();
                // The description is tried first, then the street, then the coordinates to six
                // decimals, so address is never empty once located is true.
                if (TextUtils.isEmpty(address)) {
                    address = location.getStreet();
                }
                if (TextUtils.isEmpty(address)) {
                    address = String.format("%.6f, %.6f", latitude, longitude);
                }
                locationView.setText(address);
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
    }
}
