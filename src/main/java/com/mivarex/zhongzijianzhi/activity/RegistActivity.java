/*
 * Registration screen that checks the phone number before asking SmsVerifier to text a code, then
 * validates the whole form and sends it to the server as an "n_register" request. While a code is
 * being sent a LoadingDialog covers the screen. After a successful send, verifyTimer counts down
 * on the send-code view for 60 seconds. The password goes through PasswordEncoder and then Base64
 * before it is put in the request. On a successful reply the screen shows a toast and closes.
 * onDestroy unregisters the shared SmsVerifier and cancels the countdown.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.util.CodeCountDownTimer;
import com.mivarex.zhongzijianzhi.util.PasswordEncoder;
import com.mivarex.zhongzijianzhi.util.ToastUtils;
import com.mivarex.zhongzijianzhi.fragment.LoadingDialog;
import com.mivarex.zhongzijianzhi.helper.SmsVerifier;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.req.RegistRequest;

/**
 * 注册
 */
public class RegistActivity extends BaseActivity {
    private EditText phoneInput;
    private EditText codeInput;
    private EditText pwdInput;
    private EditText againPwdInput;
    private EditText inviteInput;

    private TextView sendCodeView;
    private CheckBox agreeCheckBox;
    private TextView protocolView;
    private Button registButton;
    /**
     * Created at the end of initViews and shared by the send-code callback and onDestroy. It is
     * bound to sendCodeView only after a code has been sent successfully.
     */
    CodeCountDownTimer verifyTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regist_layout;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        bindBackButton();

        phoneInput = (EditText) findViewById(R.id.phone);
        codeInput = (EditText) findViewById(R.id.identify_code);
        pwdInput = (EditText) findViewById(R.id.pwd);
        againPwdInput = (EditText) findViewById(R.id.again_pwd);
        inviteInput = (EditText) findViewById(R.id.invite);
        sendCodeView = (TextView) findViewById(R.id.send_verify_code);
        agreeCheckBox = (CheckBox) findViewById(R.id.agree);
        protocolView = (TextView) findViewById(R.id.protocol);
        registButton = (Button) findViewById(R.id.regist);

        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPhone()) {
                    // The dialog is added with commitAllowingStateLoss and later dismissed with
                    // dismissAllowingStateLoss. This lets both steps run from an asynchronous
                    // callback even after the activity state has been saved.
                    final LoadingDialog loadingDialog = LoadingDialog.newInstance();
                    FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                    transaction.add(loadingDialog, "LoadingDialog");
                    transaction.commitAllowingStateLoss();

                    // The phone text is read again here rather than cached, so it is the value
                    // that just passed checkPhone. Both outcomes dismiss the dialog first, so it
                    // never stays on screen.
                    SmsVerifier.getInstance(context).sendCode(phoneInput.getText().toString(), new SmsVerifier.SmsVerifyCallback() {
                        @Override
                        public void onSuccess() {
                            loadingDialog.dismissAllowingStateLoss();

                            Toast.makeText(context, "验证码发送成功", Toast.LENGTH_LONG).show();
                            // The countdown starts only after a successful send. A failed send
                            // leaves sendCodeView untouched, so the user can tap it again at once.
                            verifyTimer.bindTextView(sendCodeView);
                            verifyTimer.start();
                        }

                        @Override
                        public void onFailure() {
                            loadingDialog.dismissAllowingStateLoss();

                            Toast.makeText(context, "验证码发送失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is built only when every field passes. Otherwise checkRegistForm has
                // already shown the reason as a toast.
                if (checkRegistForm()) {
                    submitRegist();
                }
            }
        });

        protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProtocolActivity.class);
                startActivity(intent);
            }
        });

        // Runs for 60 × 1000 ms and ticks every 1000 ms. When it finishes it restores the "获取验证码"
        // label and re-enables the view, so another code can be requested.
        verifyTimer = new CodeCountDownTimer(60 * 1000, 1000, new CodeCountDownTimer.OnFinishListener() {
            @Override
            public void onTimerFinished() {
                sendCodeView.setText("获取验证码");
                sendCodeView.setEnabled(true);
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
        return "注册";
    }

    /**
     * 校验手机号码输入
     * @return
     */
    private boolean checkPhone() {
        // A phone number passes if it is non-empty and at least 11 characters long. Longer input
        // and non-digit characters are not rejected here, and the server decides the rest.
        boolean valid = false;
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            ToastUtils.show(context, "手机号不能为空");
        } else if (phoneInput.getText().toString().length() < 11) {
            ToastUtils.show(context, "手机号格式不正确");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 校验注册表单输入
     * @return
     */
    private boolean checkRegistForm() {
        // Checks run in a fixed order: phone, code, password, repeated password, match, agreement.
        // Only the first failure is reported, so a user with several mistakes sees one toast at a
        // time. A password passes with 6 or more characters. For example, "abc12" is rejected and
        // "abc123" is accepted.
        boolean valid = false;
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            ToastUtils.show(context, "手机号不能为空");
        } else if (phoneInput.getText().toString().length() < 11) {
            ToastUtils.show(context, "手机号格式不正确");
        } else if (TextUtils.isEmpty(codeInput.getText().toString())) {
            ToastUtils.show(context, "验证码不能为空");
        } else if (TextUtils.isEmpty(pwdInput.getText().toString())) {
            ToastUtils.show(context, "密码不能为空");
        } else if (pwdInput.getText().toString().length() < 6) {
            ToastUtils.show(context, "6-20位数字或字母");
        } else if (TextUtils.isEmpty(againPwdInput.getText().toString())) {
            ToastUtils.show(context, "重复密码不能为空");
        } else if (!pwdInput.getText().toString().equals(againPwdInput.getText().toString())) {
            ToastUtils.show(context, "两次输入密码必须相同");
        } else if (!agreeCheckBox.isChecked()){
            ToastUtils.show(context, "请选择同意用户协议");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 提交注册信息
     */
    private void submitRegist() {
        RegistRequest request = new RegistRequest();
        request.phone = phoneInput.getText().toString();
        // Base64 with NO_WRAP keeps the encoded value on one line with no trailing newline. The
        // bytes come from String.getBytes(), which uses the platform default charset.
        request.pwd = Base64.encodeToString(PasswordEncoder.encode(pwdInput.getText().toString()).getBytes(), Base64.NO_WRAP);
        request.verifyCode = codeInput.getText().toString();
        // checkRegistForm has already required the box to be checked, so on this path the value is
        // always 1.
        request.agree = agreeCheckBox.isChecked() ? 1 : 0;
        // The invitation code is optional. It is sent exactly as typed, which may be an empty
        // string.
        request.invitationCode = inviteInput.getText().toString();

        NetClient.getInstance().sendRequest(context, "n_register", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String data) {
                ToastUtils.show(context, "注册成功");
                // finish() returns to the previous screen. No result code is set for the caller.
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The SMS verifier is a shared instance, so it is unregistered before this activity goes
        // away. The countdown is stopped too, so it no longer updates this screen.
        SmsVerifier.getInstance(context).unregister();
        verifyTimer.cancel();
        super.onDestroy();
    }
}
