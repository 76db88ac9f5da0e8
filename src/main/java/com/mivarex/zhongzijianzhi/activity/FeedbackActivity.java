/*
 * Takes one text field, refuses a blank entry with a toast, and posts the trimmed text in a
 * FeedbackRequest. The screen closes after a success toast and stays open otherwise.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.req.FeedbackRequest;
import com.mivarex.zhongzijianzhi.util.ToastUtils;

/**
 * Sends the user's opinion of the app as "feedback" and closes once the server has it.
 */
public class FeedbackActivity extends BaseActivity {

    private EditText contentEdit;
    private Button submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "意见反馈";
    }

    @Override
    protected void initViews() {
        bindBackButton();
        contentEdit = (EditText) findViewById(R.id.content);
        submitButton = (Button) findViewById(R.id.submit);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made only of spaces counts as empty, and the trimmed
                // text is what submitFeedback sends.
                String content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show(context, "请输入反馈内容");
                    return;
                }
                submitFeedback(content);
            }
        });
    }

    /**
     * Builds a fresh request on each call. The success callback finishes the activity, and a
     * failure leaves the text in place so it can be sent again.
     */
    private void submitFeedback(String content) {
        FeedbackRequest request = new FeedbackRequest();
        request.content = content;
        NetClient.getInstance().sendRequest(context, "feedback", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String data) {
                ToastUtils.show(context, "感谢您的反馈");
                finish();
            }

            // Nothing is done here, so the entered text stays for another try.
            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }
}
