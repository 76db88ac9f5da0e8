/*
 * Second step of resetting a password: it takes the phone number and verification code handed over
 * in the Intent extras "phone" and "code". The user types a new password twice, and the screen
 * sends both values with the encoded password as an "n_forget_pwd" request. On success it reports
 * RESULT_OK to the caller and closes.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.util.PasswordEncoder;
import com.mivarex.zhongzijianzhi.util.ToastUtils;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.req.UpdatePwdRequest;

/**
 * 设置新密码
 */
public class SetPwdActivity extends BaseActivity {

    private EditText pwdInput;
    private EditText pwdAgainInput;
    private Button nextButton;

    /**
     * Read once in initData from the starting Intent. Either one is null if the caller did not
     * supply it, and it is sent that way.
     */
    private String phone;
    private String code;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setpwd_layout;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        bindBackButton();

        pwdInput = (EditText) findViewById(R.id.pwd);
        pwdAgainInput = (EditText) findViewById(R.id.pwd_again);
        nextButton =  (Button) findViewById(R.id.next);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPwdInput()) {
                    submitNewPwd();
                }
            }
        });
    }

    @Override
    protected void initData() {
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected String getTitleText() {
        return "设置密码";
    }

    /**
     * 校验密码输入
     * @return
     */
    private boolean checkPwdInput() {
        boolean valid = false;
        if (TextUtils.isEmpty(pwdInput.getText().toString())) {
            ToastUtils.show(context, "新密码不能为空");
        } else if (pwdInput.getText().toString().length() < 6) {
            ToastUtils.show(context, "密码为6-20位数字或字母");
        } else if (!pwdInput.getText().toString().equals(pwdAgainInput.getText().toString())) {
            ToastUtils.show(context, "两次输入密码必须相同");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 提交新密码
     */
    private void submitNewPwd() {
        UpdatePwdRequest request = new UpdatePwdRequest();
        request.phone = phone;
        // The same encoding as on the registration screen: the result of PasswordEncoder goes
        // through Base64 with NO_WRAP. The server therefore receives the password in one format on
        // both screens.
        request.pwd = Base64.encodeToString(PasswordEncoder.encode(pwdInput.getText().toString()).getBytes(), Base64.NO_WRAP);
        request.verifyCode = code;
        // Inside the callback, the int parameter named code hides the field of the same name. The
        // verification code must be read before this point, as it is on the line above.
        NetClient.getInstance().sendRequest(context, "n_forget_pwd", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String data) {
                ToastUtils.show(context, "密码已重置");
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }
}
