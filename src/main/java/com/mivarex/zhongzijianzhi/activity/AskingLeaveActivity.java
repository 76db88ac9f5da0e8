/*
 * Collects a leave application for one project. The passed ProjectResponse fills the project and
 * store views, and a date picker dialog fills the two date fields. The submit button runs
 * validateInput, and only if it passes does submitLeave build a LeaveRequest and post it. The
 * project read in initData is kept in a field because submitLeave copies its id and store id into
 * the request. On success the screen closes; on failure it stays as it is.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.callback.Callback;
import com.mivarex.zhongzijianzhi.fragment.DateSelectorFragment;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.ProjectResponse;
import com.mivarex.zhongzijianzhi.model.req.LeaveRequest;
import com.mivarex.zhongzijianzhi.util.ToastUtils;

/**
 * Leave form for the project passed as the "data" extra: kind of leave, first and last day (from
 * tomorrow on) and the reason, posted as "leave".
 */
public class AskingLeaveActivity extends BaseActivity {

    private TextView projectView;
    private TextView storeView;
    private RadioGroup typeGroup;
    private TextView startView;
    private TextView endView;
    private EditText reasonEdit;
    private Button submitButton;

    /**
     * Null when the screen was opened without a "data" extra. The project and store views then
     * keep their layout text, and the request goes out without project or store ids.
     */
    private ProjectResponse project;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_asking_leave;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "请假";
    }

    @Override
    protected void initViews() {
        bindBackButton();
        projectView = (TextView) findViewById(R.id.project_value);
        storeView = (TextView) findViewById(R.id.store_value);
        typeGroup = (RadioGroup) findViewById(R.id.type_group);
        startView = (TextView) findViewById(R.id.start_time);
        endView = (TextView) findViewById(R.id.end_time);
        reasonEdit = (EditText) findViewById(R.id.reason);
        submitButton = (Button) findViewById(R.id.submit);
    }

    @Override
    protected void initData() {
        project = (ProjectResponse) getIntent().getSerializableExtra("data");
        if (project != null) {
            projectView.setText(project.name);
            storeView.setText(project.storeFrontName);
        }
    }

    @Override
    protected void initListeners() {
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(startView);
            }
        });
        endView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(endView);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    submitLeave();
                }
            }
        });
    }

    /**
     * Opens the picker under the tag "date" and writes the picked string into whichever view was
     * tapped, so one method serves both the start and end fields. The view is final because the
     * callback runs later.
     */
    private void selectDate(final TextView dateView) {
        DateSelectorFragment.show(context, new Callback<String>() {
            @Override
            public void onResult(String date) {
                dateView.setText(date);
            }
        }).show(getSupportFragmentManager(), "date");
    }

    /**
     * Checks in a fixed order and stops at the first failure, showing that step's own toast: start
     * set, end set, end not before start, reason not blank after trimming. A leave whose start and
     * end fall on the same day passes, since compareTo then returns 0.
     */
    private boolean validateInput() {
        String start = startView.getText().toString();
        String end = endView.getText().toString();
        if (TextUtils.isEmpty(start)) {
            ToastUtils.show(context, "请选择开始日期");
            return false;
        }
        if (TextUtils.isEmpty(end)) {
            ToastUtils.show(context, "请选择结束日期");
            return false;
        }
        // Both dates are "yyyy-MM-dd", so text order is date order.
        if (end.compareTo(start) < 0) {
            ToastUtils.show(context, "结束日期不能早于开始日期");
            return false;
        }
        if (TextUtils.isEmpty(reasonEdit.getText().toString().trim())) {
            ToastUtils.show(context, "请输入请假原因");
            return false;
        }
        return true;
    }

    private void submitLeave() {
        // Fields not set here because project is null stay as LeaveRequest leaves them.
        LeaveRequest request = new LeaveRequest();
        if (project != null) {
            request.projectId = project.id;
            request.storeId = project.storeFrontId;
        }
        // 0 = 事假, 1 = 病假
        request.type = typeGroup.getCheckedRadioButtonId() == R.id.type_sick ? 1L : 0L;
        request.startTime = startView.getText().toString();
        request.endTime = endView.getText().toString();
        // The reason is trimmed just as validateInput tested it, so the text that passed the blank
        // check is the text that is sent.
        request.reson = reasonEdit.getText().toString().trim();
        NetClient.getInstance().sendRequest(context, "leave", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String data) {
                ToastUtils.show(context, "请假申请已提交");
                finish();
            }

            // The server's message is shown by NetClient; the form stays filled in for a retry.
            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }
}
