/*
 * First step of password recovery: takes an 11-character phone number, sends an SMS code to it
 * behind a loading dialog, and on success opens FindPwdActivity with that number under request
 * 2001. A RESULT_OK coming back from that screen is passed on as RESULT_OK and this screen closes,
 * so the whole recovery chain unwinds to its caller. A failed send only dismisses the dialog and
 * shows a toast, leaving the user to try again.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.fragment.LoadingDialog;
import com.mivarex.zhongzijianzhi.helper.SmsVerifier;
import com.mivarex.zhongzijianzhi.util.ToastUtils;

public class ForgetPwdActivity extends BaseActivity {

    private EditText phoneInput;
    private Button nextButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgetpwd_layout;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        bindBackButton();
        phoneInput = (EditText) findViewById(R.id.phone);
        nextButton = (Button) findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked: any text of exactly 11 characters passes, while 10
                // or 12 characters do not.
                if (TextUtils.isEmpty(phoneInput.getText().toString())
                        || phoneInput.getText().toString().length() != 11) {
                    ToastUtils.show(context, "请输入正确的手机号码");
                } else {
                    final LoadingDialog loadingDialog = LoadingDialog.newInstance();
                    // The dialog is added through a fragment transaction under the tag
                    // LoadingDialog; commitAllowingStateLoss avoids an exception if the activity
                    // state has already been saved.
                    FragmentTransaction transaction = ((FragmentActivity) context)
                            .getSupportFragmentManager().beginTransaction();
                    transaction.add(loadingDialog, "LoadingDialog");
                    transaction.commitAllowingStateLoss();

                    SmsVerifier.getInstance(context).sendCode(phoneInput.getText().toString(), new SmsVerifier.SmsVerifyCallback() {
                        @Override
                        public void onSuccess() {
                            // Both callbacks dismiss the dialog first so it does not outlive the
                            // request.
                            loadingDialog.dismissAllowingStateLoss();
                            Toast.makeText(context, "验证码发送成功", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(context, FindPwdActivity.class);
                            // The number is read from the field again at callback time, so any
                            // edits made while the request ran are what the next screen receives.
                            intent.putExtra("phone", phoneInput.getText().toString());
                            startActivityForResult(intent, 2001);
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
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        doNothing();
    }

    @Override
    protected String getTitleText() {
        return "忘记密码";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void doNothing() {

    }
}
