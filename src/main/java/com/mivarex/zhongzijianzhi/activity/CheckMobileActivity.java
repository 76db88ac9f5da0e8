/*
 * Confirms the logged-in user's phone with an SMS code before letting them change the bound
 * account. initData loads the phone from LoginManager and shows it in the tip. The send-code link
 * asks SmsVerifier to send a code and starts a 60-second countdown. The next button verifies the
 * typed code and, on success, opens BindAlipayActivity with isBind false. Each request shows a
 * LoadingDialog that both of its callbacks dismiss, and onDestroy releases SmsVerifier and the
 * timer.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.util.CodeCountDownTimer;
import com.mivarex.zhongzijianzhi.util.ToastUtils;
import com.mivarex.zhongzijianzhi.fragment.LoadingDialog;
import com.mivarex.zhongzijianzhi.helper.LoginManager;
import com.mivarex.zhongzijianzhi.helper.SmsVerifier;

public class CheckMobileActivity extends BaseActivity {
    private EditText codeEdit;
    private TextView sendCodeView, tipView;
    /**
     * Set in initData from the stored account; both SmsVerifier calls use it.
     */
    private String phone;
    CodeCountDownTimer countDownTimer;
    private Button nextButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_mobile_layout;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "验证手机";
    }

    @Override
    protected void initViews() {
        bindBackButton();
        codeEdit = (EditText) findViewById(R.id.identify_code);
        sendCodeView = (TextView) findViewById(R.id.send_verify_code);
        tipView = (TextView) findViewById(R.id.tip);
        nextButton = (Button) findViewById(R.id.next);
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when no phone is known, so no code is sent and no countdown
                // starts.
                if (!TextUtils.isEmpty(phone)) {
                    final LoadingDialog loadingDialog = LoadingDialog.newInstance();
                    FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                    // commitAllowingStateLoss lets the dialog be added even after the activity
                    // state has been saved, where a plain commit would throw.
                    transaction.add(loadingDialog, "LoadingDialog");
                    transaction.commitAllowingStateLoss();
                    SmsVerifier.getInstance(context).sendCode(phone, new SmsVerifier.SmsVerifyCallback() {
                        @Override
                        public void onSuccess() {
                            loadingDialog.dismissAllowingStateLoss();
                            Toast.makeText(context, "验证码发送成功", Toast.LENGTH_LONG).show();
                            // The countdown starts only after a successful send. The timer is
                            // created at the end of initViews, so it exists by the time this
                            // callback runs.
                            countDownTimer.bindTextView(sendCodeView);
                            countDownTimer.start();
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
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty code is rejected locally; whether the code is correct is decided
                // by SmsVerifier.verifyCode.
                if (validateCode()){
                    final LoadingDialog loadingDialog = LoadingDialog.newInstance();
                    FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                    transaction.add(loadingDialog, "LoadingDialog");
                    transaction.commitAllowingStateLoss();
                    SmsVerifier.getInstance(context).verifyCode(phone, codeEdit.getText().toString(), new SmsVerifier.SmsVerifyCallback() {
                        @Override
                        public void onSuccess() {
                            loadingDialog.dismissAllowingStateLoss();
                            Intent intent = new Intent(context, BindAlipayActivity.class);
                            intent.putExtra("isBind", false);
                            startActivity(intent);
                            // This screen finishes after launching the bind screen, so going back
                            // from there skips the verification step.
                            finish();
                        }

                        @Override
                        public void onFailure() {
                            loadingDialog.dismissAllowingStateLoss();
                            Toast.makeText(context, "验证码不正确", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        // Counts 60000 ms in 1000 ms steps on the bound text view. When it finishes, the link
        // shows its initial prompt again and is enabled, so a new code can be requested.
        countDownTimer=new CodeCountDownTimer(60000, 1000, new CodeCountDownTimer.OnFinishListener() {
            @Override
            public void onTimerFinished() {
                sendCodeView.setText("获取验证码");
                sendCodeView.setEnabled(true);
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        phone = LoginManager.getInstance().getAccount(context).phone;
        // Only an 11-character phone is masked, with characters 3 to 6 replaced, so 12345678901
        // shows as 123****8901. A phone of any other length is shown in full.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11){
            tipView.setText(String.format("*已将验证码发送至您绑定的手机%s",
                    phone.substring(0,3)+"****"+phone.substring(7, phone.length())));
        }else{
            tipView.setText(String.format("*已将验证码发送至您绑定的手机%s", phone));
        }
    }

    private boolean validateCode(){
        if (TextUtils.isEmpty(codeEdit.getText().toString())){
            ToastUtils.show(context, "验证码不能为空");
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the shared SmsVerifier and stops the countdown before the activity is destroyed.
        SmsVerifier.getInstance(context).unregister();
        countDownTimer.cancel();
        super.onDestroy();
    }
}
