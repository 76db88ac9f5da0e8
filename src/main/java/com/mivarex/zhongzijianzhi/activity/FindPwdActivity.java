/*
 * Second step of password recovery: shows the phone number from the launching screen in masked
 * form, holds off new SMS requests with a countdown, and checks the code the user enters.
 * ForgetPwdActivity sends the first code before opening this screen, so the 60-second countdown
 * starts as soon as the views are built. A correct code opens SetPwdActivity with the phone and
 * code under request 3001. When that screen returns RESULT_OK, this one returns RESULT_OK too and
 * closes, passing success back along the chain. The submit and resend handlers both read the phone
 * field filled in initData.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.helper.SmsVerifier;
import com.mivarex.zhongzijianzhi.util.CodeCountDownTimer;
import com.mivarex.zhongzijianzhi.util.ToastUtils;

public class FindPwdActivity extends BaseActivity {

    private EditText verifyCodeInput;
    private Button submitButton;
    /**
     * Shared by the first countdown, every successful resend and onDestroy, which cancels it.
     */
    CodeCountDownTimer countDownTimer;
    private TextView sendCodeView;
    /**
     * Taken from the "phone" extra; it stays null if the launching intent lacks that extra.
     */
    private String phone;
    private TextView descView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_findpwd_layout;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        bindBackButton();
        descView = (TextView) findViewById(R.id.desc);
        sendCodeView = (TextView) findViewById(R.id.send_verify_code);
        verifyCodeInput = (EditText) findViewById(R.id.verify_code);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String code = verifyCodeInput.getText().toString();
                // Only emptiness is checked; a code of any length goes to the verifier as typed.
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show(context, "请输入验证码");
                } else {
                    // If verification fails the callback does nothing, so the user stays on this
                    // screen to try again.
                    SmsVerifier.getInstance(context).verifyCode(phone, code, new SmsVerifier.SmsVerifyCallback() {
                        @Override
                        public void onSuccess() {
                            Intent intent = new Intent(context, SetPwdActivity.class);
                            intent.putExtra("phone", phone);
                            intent.putExtra("code", code);
                            // 3001 is the request code that onActivityResult matches.
                            startActivityForResult(intent, 3001);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }
        });
        // 60 * 1000 = 60000 ms in 1000 ms steps, so the timer ticks about 60 times before
        // onTimerFinished relabels the control and enables it for a resend.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000, new CodeCountDownTimer.OnFinishListener() {
            @Override
            public void onTimerFinished() {
                sendCodeView.setText("再次获取");
                sendCodeView.setEnabled(true);
            }
        });
        // Binding before start lets the ticks write into this control.
        countDownTimer.bindTextView(sendCodeView);
        countDownTimer.start();
        // Once the countdown has re-enabled it, the control sends a new code to the same phone
        // and starts the countdown again.
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmsVerifier.getInstance(context).sendCode(phone, new SmsVerifier.SmsVerifyCallback() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(context, "验证码发送成功", Toast.LENGTH_LONG).show();
                        // The view is bound again before the restart so the new run updates the
                        // same control.
                        countDownTimer.bindTextView(sendCodeView);
                        countDownTimer.start();
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(context, "验证码发送失败", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        phone = getIntent().getStringExtra("phone");
        // For 13812345678 the text carries 138****5678; a missing or too short number leaves that
        // slot empty.
        descView.setText(String.format("*您的手机%s会收到一条包含6位数字验证码的短信", maskPhone(phone)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out of SetPwdActivity, keeps this screen
        // open.
        if (requestCode == 3001 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Keeps characters 0-2 and everything from index 7 on, putting four asterisks over indices
     * 3-6, so the 8-character input 12345678 gives 123****8. Null, empty, or inputs of 7 or fewer
     * characters yield an empty string.
     */
    private String maskPhone(String phone) {
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(phone) && phone.length() > 7) {
            sb.append(phone.substring(0, 3));
            sb.append("****");
            sb.append(phone.substring(7));
        }
        return sb.toString();
    }

    @Override
    protected void initListeners() {
        // Listeners are all attached in initViews, so nothing is left to do here.
        doNothing();
    }

    @Override
    protected String getTitleText() {
        return "找回密码";
    }

    private void doNothing() {

    }

    @Override
    protected void onDestroy() {
        // The countdown and a pending resend would otherwise reach this screen after it is gone.
        countDownTimer.cancel();
        SmsVerifier.getInstance(context).unregister();
        super.onDestroy();
    }
}
