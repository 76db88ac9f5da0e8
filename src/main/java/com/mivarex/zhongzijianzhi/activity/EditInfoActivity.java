/*
 * Collects the user's profile in a form and sends it to the "update_userinfo" request. initViews
 * binds every input, and initData then wires the toggles, the date dialog and the commit button
 * onto those bound views, so it relies on initViews having run first. A commit tap runs
 * validateInput and, only if that passes, submitUserInfo. submitUserInfo packs the form into an
 * UpdateUserInfoRequest. On success it saves the new name into the cached account, opens
 * MainActivity and closes this screen.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.callback.Callback;
import com.mivarex.zhongzijianzhi.util.MoneyFormatter;
import com.mivarex.zhongzijianzhi.util.ToastUtils;
import com.mivarex.zhongzijianzhi.fragment.DateSelectorDialog;
import com.mivarex.zhongzijianzhi.helper.LoginManager;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.Account;
import com.mivarex.zhongzijianzhi.model.req.UpdateUserInfoRequest;

import java.util.Calendar;

public class EditInfoActivity extends BaseActivity {
    /**
     * View references filled in initViews; the selected state of the TextViews is the form's value
     * for sex and the four yes/no items.
     */
    private EditText nameEdit;
    private TextView sexManView;
    private TextView sexWomanView;
    private TextView birthdayValue;
    private EditText heightValue;
    private EditText weightValue;
    private TextView healthValue;
    private TextView livingValue;
    private TextView studentValue;
    private TextView lossValue;
    private EditText backupValue;
    private EditText addressValue;
    private EditText idCardValue;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_info;
    }

    @Override
    protected boolean hasTitleBar() {
        // With no base title bar, initViews binds the back button and title from this activity's
        // own layout instead.
        return false;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews() {
        // leftButton and titleView are inherited fields; leftButton is assigned here before
        // bindBackButton is called.
        leftButton = (ImageView) findViewById(R.id.ib_title_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        bindBackButton();

        nameEdit = (EditText) findViewById(R.id.name_value);

        sexManView = (TextView) findViewById(R.id.sex_man);
        sexWomanView = (TextView) findViewById(R.id.sex_woman);

        heightValue = (EditText) findViewById(R.id.height_value);
        weightValue = (EditText) findViewById(R.id.weight_value);
        birthdayValue = (TextView) findViewById(R.id.birthday_value);

        healthValue = (TextView) findViewById(R.id.health_value);
        livingValue = (TextView) findViewById(R.id.living_value);
        studentValue = (TextView) findViewById(R.id.student_value);
        lossValue = (TextView) findViewById(R.id.loss_value);

        backupValue = (EditText) findViewById(R.id.backup_value);
        addressValue = (EditText) findViewById(R.id.address_value);
        idCardValue = (EditText) findViewById(R.id.idcard_value);
    }

    @Override
    protected void initData() {
        titleView.setText(getTitleText());

        // Male is preselected, and the two sex handlers only ever swap the pair, so exactly one of
        // them is selected whenever the form is submitted.
        sexManView.setSelected(true);

        // Each of the four yes/no items flips its selected state on every tap; submitUserInfo
        // turns that state into a 1 or 0 flag.
        lossValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lossValue.isSelected()) {
                    lossValue.setSelected(false);
                } else {
                    lossValue.setSelected(true);
                }
            }
        });
        studentValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (studentValue.isSelected()) {
                    studentValue.setSelected(false);
                } else {
                    studentValue.setSelected(true);
                }
            }
        });
        livingValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (livingValue.isSelected()) {
                    livingValue.setSelected(false);
                } else {
                    livingValue.setSelected(true);
                }
            }
        });
        healthValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (healthValue.isSelected()) {
                    healthValue.setSelected(false);
                } else {
                    healthValue.setSelected(true);
                }
            }
        });

        // Tapping the already selected sex does nothing; tapping the other one selects it and
        // clears this one.
        sexManView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sexManView.isSelected()) {
                    sexManView.setSelected(true);
                    sexWomanView.setSelected(false);
                }
            }
        });
        sexWomanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sexWomanView.isSelected()) {
                    sexWomanView.setSelected(true);
                    sexManView.setSelected(false);
                }
            }
        });

        birthdayValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts from the current date; the string it returns is written
                // unchanged into the birthday field and later sent as the birthday.
                DateSelectorDialog.newInstance(context, Calendar.getInstance(),
                        60, new Callback<String>() {
                            @Override
                            public void onResult(String data) {
                                birthdayValue.setText(data);

                            }
                        }).show(getSupportFragmentManager(), "Date");

            }
        });
        findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every required text field is non-empty.
                if (validateInput()) {
                    submitUserInfo();
                }
            }
        });
    }

    /**
     * Checks the required fields in a fixed order and stops at the first empty one with a toast
     * for that field, so one tap shows at most one message. Sex and the four toggles always hold a
     * value, so they are not checked. TextUtils.isEmpty only rejects zero-length text, so a name
     * of " " passes.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            ToastUtils.show(context, "姓名不能为空");
            return false;
        }

        if (TextUtils.isEmpty(birthdayValue.getText().toString())) {
            ToastUtils.show(context, "出生日期不能为空");
            return false;
        }

        if (TextUtils.isEmpty(heightValue.getText().toString())) {
            ToastUtils.show(context, "身高不能为空");
            return false;
        }

        if (TextUtils.isEmpty(weightValue.getText().toString())) {
            ToastUtils.show(context, "体重不能为空");
            return false;
        }

        if (TextUtils.isEmpty(idCardValue.getText().toString())) {
            ToastUtils.show(context, "身份证号不能为空");
            return false;
        }

        if (TextUtils.isEmpty(backupValue.getText().toString())) {
            ToastUtils.show(context, "备用联系方式不能为空");
            return false;
        }

        if (TextUtils.isEmpty(addressValue.getText().toString())) {
            ToastUtils.show(context, "常用地址不能为空");
            return false;
        }
        return true;
    }

    private void submitUserInfo() {
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        // Field values are sent as typed, without trimming.
        request.name = nameEdit.getText().toString();
        // 0 = male, 1 = female
        request.sex = sexManView.isSelected() ? 0L : 1L;
        request.birthday = birthdayValue.getText().toString();
        // Height and weight are turned into long values through MoneyFormatter.parseLong, with 0L
        // passed as the second argument.
        request.height = MoneyFormatter.parseLong(heightValue.getText().toString(), 0L);
        request.weight = MoneyFormatter.parseLong(weightValue.getText().toString(), 0L);
        // Selected maps to 1 and unselected to 0. For example, if only the health item was tapped
        // once, healthyCard is 1 and the other three flags are 0.
        request.healthyCard = healthValue.isSelected() ? 1L : 0L;
        request.studentIdCard = studentValue.isSelected() ? 1L : 0L;
        request.temporaryVisa = livingValue.isSelected() ? 1L : 0L;
        request.securityCertificate = lossValue.isSelected() ? 1L : 0L;
        request.idCard = idCardValue.getText().toString();
        request.address = addressValue.getText().toString();
        request.sparePhone = backupValue.getText().toString();

        // Copied into a final local so the anonymous callback can write it into the saved account.
        final String name = request.name;
        NetClient.getInstance().sendRequest(context, "update_userinfo", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int statusCode, String responseData) {
                // The cached account gets the new name and is saved back, so screens that read the
                // saved account show the edited name. Finishing afterwards removes the form from
                // the back stack.
                Account account = LoginManager.getInstance().getAccount(context);
                account.name = name;
                LoginManager.getInstance().saveAccount(context, account);
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int statusCode, String error) {

            }
        });
    }

    @Override
    protected String getTitleText() {
        // initData puts this text into titleView.
        return "完善信息";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
