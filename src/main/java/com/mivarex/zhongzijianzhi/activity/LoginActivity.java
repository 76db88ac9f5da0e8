/*
 * Login screen: checks the phone and password fields, sends the phone with an encoded password as
 * an "n_login" request, and on success stores the returned account as logged in and returns
 * RESULT_OK to its caller. It also opens the registration screen under request 1001 and the
 * password recovery screen under request 1002. Validation runs before any request, and a failed
 * login leaves the screen unchanged.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.helper.LoginManager;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.Account;
import com.mivarex.zhongzijianzhi.model.req.LoginRequest;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.util.PasswordEncoder;
import com.mivarex.zhongzijianzhi.util.ToastUtils;

public class LoginActivity extends BaseActivity {

    private EditText phoneInput;
    private EditText pwdInput;
    private CheckBox saveCheckBox;
    private TextView forgetPwdView;
    private Button loginButton;
    private TextView registView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_layout;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        bindBackButton();
        phoneInput = (EditText) findViewById(R.id.phone);
        pwdInput = (EditText) findViewById(R.id.pwd);
        saveCheckBox = (CheckBox) findViewById(R.id.save);
        forgetPwdView = (TextView) findViewById(R.id.forget_pwd);
        loginButton = (Button) findViewById(R.id.login);
        registView = (TextView) findViewById(R.id.regist);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    submitLogin();
                }
            }
        });

        registView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, RegistActivity.class);
                startActivityForResult(i, 1001);
            }
        });

        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ForgetPwdActivity.class);
                startActivityForResult(i, 1002);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected String getTitleText() {
        return "登录";
    }

    /**
     * Checks run in order and only the first failing one shows a toast; the phone must be at least
     * 11 characters, so 10 is rejected but 12 passes.
     */
    private boolean validateInput() {
        boolean flag = false;
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            ToastUtils.show(context, "手机号不能为空");
        } else if (phoneInput.getText().toString().length() < 11) {
            ToastUtils.show(context, "手机号格式不正确");
        } else if (TextUtils.isEmpty(pwdInput.getText().toString())) {
            ToastUtils.show(context, "密码不能为空");
        } else {
            flag = true;
        }

        return flag;
    }

    private void submitLogin() {
        LoginRequest request = new LoginRequest();
        request.phone = phoneInput.getText().toString();
        // The typed password goes through PasswordEncoder.encode, then the resulting string's
        // bytes are Base64-encoded; NO_WRAP keeps line breaks out of the value.
        request.pwd = Base64.encodeToString(PasswordEncoder.encode(pwdInput.getText().toString()).getBytes(), Base64.NO_WRAP);

        NetClient.getInstance().sendRequest(context, "n_login", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int resultCode, String result) {
                ToastUtils.show(context, "登录成功");
                // The response body is parsed straight into an Account, and isLogin is set before
                // saving so the stored copy counts as logged in.
                Account account = JsonUtils.fromJson(result, Account.class);
                account.isLogin = true;
                LoginManager.getInstance().saveAccount(getApplicationContext(), account);
                // RESULT_OK tells the screen that started this one that the login succeeded.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int resultCode, String result) {

            }
        });
    }
}
