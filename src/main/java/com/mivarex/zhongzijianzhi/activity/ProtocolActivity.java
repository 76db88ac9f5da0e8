/*
 * Shows the user agreement: once the views are bound, initListeners sends the "n_agreement"
 * request with no body and puts the returned string straight into the protocol TextView.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;

public class ProtocolActivity extends BaseActivity {

    private TextView protocolText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_protocol_layout;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        bindBackButton();
        protocolText = (TextView)findViewById(R.id.protocol);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        loadAgreement();
    }

    @Override
    protected String getTitleText() {
        return "用户协议";
    }


    private void loadAgreement(){
        // The response data is shown as plain text exactly as received; onFailure does nothing, so
        // the text stays blank when the request fails.
        NetClient.getInstance().sendRequest(context, "n_agreement", null, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String data) {
                protocolText.setText(data);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        });
    }
}
