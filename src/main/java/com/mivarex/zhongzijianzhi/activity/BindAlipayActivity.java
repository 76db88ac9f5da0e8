/*
 * Collects an account, a mobile number and a real name, checks that each is non-empty, and sends
 * them as a BindRequest to the "bindzfb" endpoint through NetClient. The screen title follows the
 * isBind extra, and a successful reply is announced by broadcast before the activity closes.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.util.ToastUtils;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.req.BindRequest;

public class BindAlipayActivity extends BaseActivity {

    /**
     * Read from the "isBind" intent extra in initData. It defaults to true when the extra is
     * absent, and CheckMobileActivity passes false to open this screen in change-account mode.
     */
    private boolean isBind;
    private EditText accountEdit ,mobileEdit, realNameEdit;
    private TextView bindButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_alipay;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "绑定账号";
    }

    @Override
    protected void initViews() {
        bindBackButton();
        accountEdit = (EditText) findViewById(R.id.alipay);
        mobileEdit = (EditText) findViewById(R.id.mobile);
        realNameEdit = (EditText) findViewById(R.id.realname);
        bindButton = (TextView) findViewById(R.id.bind_btn);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        isBind = getIntent().getBooleanExtra("isBind", true);
        if (isBind){
            titleView.setText("绑定账号");
        }else{
            titleView.setText("更换账号");
        }
        // Fields are checked in the order account, mobile, real name. The first empty one shows
        // its toast and returns, so only a form with all three filled reaches submitBind. Text is
        // not trimmed, so a field holding only spaces passes.
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alipay = accountEdit.getText().toString();
                if (TextUtils.isEmpty(alipay)) {
                    ToastUtils.show(context, "请输入支付宝账号");
                    return;
                }
                String mobile = mobileEdit.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtils.show(context, "请输入手机号");
                    return;
                }
                String realname = realNameEdit.getText().toString();
                if (TextUtils.isEmpty(realname)) {
                    ToastUtils.show(context, "请输入真实姓名");
                    return;
                }
                submitBind(alipay, mobile, realname);
            }
        });
    }

    private void submitBind(final String alipay, String mobile, String realname){
        BindRequest request=new BindRequest();
        // Only the account parameter is final because it is the sole argument the anonymous
        // success callback reads.
        request.zfbaccount=alipay;
        request.mobile=mobile;
        request.name=realname;
        NetClient.getInstance().sendRequest(context, "bindzfb", request, new NetClient.NetCallback() {

            @Override
            public void onSuccess(int code, String response) {
                // Broadcasts the new account under the action "JOB_BIND_ALIPAY_ACCOUNT" with the
                // extra "alipay" so that receivers elsewhere can refresh, then closes. The
                // response code and body are not read.
                Intent intent = new Intent("JOB_BIND_ALIPAY_ACCOUNT");
                intent.putExtra("alipay", alipay);
                sendBroadcast(intent);
                finish();
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });

    }
}
