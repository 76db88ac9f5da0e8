/*
 * Shows the logged-in user's profile and lets them edit it one field at a time, saving each change
 * to the server. initData reads the account from LoginManager into the account field, and
 * showUserInfo renders it; which rows are visible depends on the account's role. Text rows open an
 * edit or pick fragment whose callback hands back the new value, the four certificate rows flip on
 * tap, and the birthday row uses a date dialog. Each value then goes to its own update method,
 * which sends an UpdateUserInfoRequest and, only on success, writes the value into the cached
 * account and redraws every row.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.callback.Callback;
import com.mivarex.zhongzijianzhi.util.DateUtils;
import com.mivarex.zhongzijianzhi.util.ToastUtils;
import com.mivarex.zhongzijianzhi.fragment.DateSelectorDialog;
import com.mivarex.zhongzijianzhi.fragment.MineEditFragment;
import com.mivarex.zhongzijianzhi.fragment.MineSelectFragment;
import com.mivarex.zhongzijianzhi.helper.LoginManager;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.Account;
import com.mivarex.zhongzijianzhi.model.req.UpdateUserInfoRequest;

import java.util.ArrayList;
import java.util.Calendar;

public class UserCenterActivity extends BaseActivity {
    /**
     * Value views for the profile rows. Every one except phoneText gets a click listener in
     * initViews. The four certificate rows (health, living, student, loss) show their state
     * through setSelected rather than text.
     */
    private TextView phoneText,nameText, heightText, weightText, sexText, birthdayText, healthText, livingText, studentText,
            lossText, backupText, addressText, idCardText, logoutButton;

    /**
     * Cached logged-in account, set in initData; it is null when LoginManager returns none, and
     * then showUserInfo is not called. Each successful update writes its new value into this
     * object, so it is the source that showUserInfo redraws from.
     */
    Account account;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_center;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        bindBackButton();

        phoneText = (TextView) findViewById(R.id.phone_value);
        nameText = (TextView) findViewById(R.id.name_value);
        heightText = (TextView) findViewById(R.id.height_value);
        weightText = (TextView) findViewById(R.id.weight_value);
        sexText = (TextView) findViewById(R.id.sex_value);
        birthdayText = (TextView) findViewById(R.id.birthday_value);
        healthText = (TextView) findViewById(R.id.health_value);
        livingText = (TextView) findViewById(R.id.living_value);
        studentText = (TextView) findViewById(R.id.student_value);
        lossText = (TextView) findViewById(R.id.loss_value);
        backupText = (TextView) findViewById(R.id.backup_value);
        addressText = (TextView) findViewById(R.id.address_value);
        idCardText = (TextView) findViewById(R.id.idcard_value);
        logoutButton = (TextView) findViewById(R.id.logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        // Opens MineEditFragment prefilled with the current name. An empty result is ignored, so a
        // name can't be cleared from this screen.
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("content", nameText.getText().toString());
                bundle.putString("title", "姓名");
                openEditFragment(bundle,new Callback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            updateName(result);
                        }
                    }
                }, "editname");
            }
        });
        // Sex is picked from a two-item list. The tag editsex identifies the picker fragment in
        // the fragment manager.
        sexText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> list = new ArrayList<>();
                list.add("男");
                list.add("女");

                Bundle bundle = new Bundle();
                bundle.putStringArrayList("data", list);
                openSelectFragment(bundle,new Callback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            // The callback maps 女 to 1 and any other non-empty result, including
                            // 男, to 0. This matches showUserInfo, which shows 1 as 女 and every
                            // other value as 男, so a stored 2 would also display as 男.
                            updateSex(("女").equals(result)?1:0  );
                        }
                    }
                }, "editsex");
            }
        });
        // Weight is edited as a number. The bundle carries the inputNumber flag, and the current
        // text, which is account.weight turned into a string, becomes the starting content.
        weightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putString("content", weightText.getText().toString());
                bundle.putBoolean("inputNumber", true);
                bundle.putString("title", "体重(kg)");
                openEditFragment(bundle, new Callback<String>() {
                    @Override
                    public void onResult(String result) {
                        // isDigitsOnly rejects signs and decimal points, so parseLong sees only
                        // non-negative digits; at most 18 of them, which always fit in a long, so
                        // a longer string is dropped like a decimal rather than throwing.
                        if (!TextUtils.isEmpty(result) && TextUtils.isDigitsOnly(result) && result.length() <= 18) {
                            // For example, 65 parses to 65L and is sent. 65.5 fails isDigitsOnly,
                            // so no request is made and the row keeps its old value.
                            updateWeight( Long.parseLong(result));
                        }
                    }
                }, "editweight");

            }
        });
        // Height follows the same rules as weight and the comment on the weight check. For
        // example, 175 is sent, while -5, 17.5 or a 19-digit string are dropped without a request.
        heightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("content", heightText.getText().toString());
                bundle.putBoolean("inputNumber", true);
                bundle.putString("title", "身高(cm)");
                openEditFragment(bundle, new Callback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (!TextUtils.isEmpty(result) && TextUtils.isDigitsOnly(result) && result.length() <= 18) {
                            updateHeight( Long.parseLong(result));
                        }
                    }
                }, "editheight");
            }
        });
        // Backup phone: the bundle passes 11 as both maxlength and minlength. The callback refuses
        // a value equal to the account's main phone, showing a toast instead of sending a request.
        backupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("content", backupText.getText().toString());
                bundle.putBoolean("inputNumber", true);
                bundle.putInt("maxlength",11);
                bundle.putInt("minlength",11);
                bundle.putString("title", "备用联系方式");
                openEditFragment(bundle, new Callback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            // When account is null the comparison is skipped, and the value goes
                            // straight to updateSparePhone.
                            if (account!=null&&account.phone.equals(result)) {
                                ToastUtils.show(context,"备用联系方式不能与手机号相同");
                            }else
                            updateSparePhone( result);
                        }
                    }
                }, "editSparePhone");
            }
        });
        // The address is free text; only an empty result is dropped.
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("content", addressText.getText().toString());
                bundle.putString("title", "常用地址");
                openEditFragment(bundle, new Callback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (!TextUtils.isEmpty(result)) {

                           updateAddress(result);
                        }
                    }
                }, "editAddress");
            }
        });
        // ID card: 18 is passed as both length limits in the bundle. The callback itself checks
        // only that the result is non-empty.
        idCardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("content", idCardText.getText().toString());
                bundle.putString("title", "身份证号");
                bundle.putInt("maxlength",18);
                bundle.putInt("minlength",18);
                openEditFragment(bundle, new Callback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (!TextUtils.isEmpty(result)) {
                           updateIdCard(result);
                        }
                    }
                }, "editIdCard");
            }
        });
        // Certificate rows toggle: a selected view (value 1 in showUserInfo) sends 0, and an
        // unselected one sends 1. The view's selection is not flipped here. It changes only when
        // the request succeeds and showUserInfo redraws, so repeated taps before a reply all send
        // the same value.
        healthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateHealthyCard(healthText.isSelected() ? 0 : 1);
            }
        });
        // Same toggle for the 暂住证 row, driven by account.temporaryVisa.
        livingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTemporaryVisa(livingText.isSelected() ? 0 : 1);

            }
        });
        // Same toggle for the student card row, driven by account.studentIdCard.
        studentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateStudentIdCard(studentText.isSelected() ? 0 : 1);

            }
        });
        // Same toggle for the loss row, driven by account.securityCertificate.
        lossText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                updateSecurityCertificate(lossText.isSelected() ? 0 : 1);
            }
        });
        birthdayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog starts from the current date. The meaning of the 60 argument and the
                // format of the result string are set by DateSelectorDialog. DateUtils.parseDate
                // turns the chosen string into the long that updateBirthday sends and stores.
                final DateSelectorDialog d = (DateSelectorDialog) DateSelectorDialog.newInstance(context,Calendar.getInstance(),60,new Callback<String>() {
                    @Override
                    public void onResult(String result) {
                        updateBirthday(DateUtils.parseDate(result));
                    }
                });
                // Shown through the support fragment manager with tag date, so the dialog belongs
                // to this activity's fragments.
                d.show(getSupportFragmentManager(),"date");
            }
        });

        // Rows shown by role. DU_DAO shows only the backup phone and ID card rows. CU_XIAO_YUAN
        // shows eleven rows. Any other role, including CHANG_JIA, leaves every row at the
        // visibility set in the layout. The account is fetched from LoginManager again for each
        // comparison rather than taken from the account field.
        if (LoginManager.getInstance().getAccount(getApplicationContext()).roleId == Account.USER_TYPE.DU_DAO.getType()) {
            findViewById(R.id.backup_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.idcard_layout).setVisibility(View.VISIBLE);
        } else
        if (LoginManager.getInstance().getAccount(getApplicationContext()).roleId == Account.USER_TYPE.CU_XIAO_YUAN.getType()) {
            findViewById(R.id.sex_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.birthday_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.height_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.weight_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.health_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.living_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.student_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.loss_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.backup_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.idcard_layout).setVisibility(View.VISIBLE);
        }   else
       if (LoginManager.getInstance().getAccount(getApplicationContext()).roleId == Account.USER_TYPE.CHANG_JIA.getType()) {
        }

    }

    @Override
    protected void initData() {
        // Reads the account once. All later edits change this same object, not a fresh copy from
        // LoginManager.
        account = LoginManager.getInstance().getAccount(getApplicationContext());
        if (account!=null) {
            showUserInfo();
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected String getTitleText() {
        return "个人中心";
    }

    /**
     * Pushes every cached field into its view. Height and weight become text by string
     * concatenation, so 170 shows as 170. The birthday goes through DateUtils.formatDate. Each
     * certificate flag becomes selected only when it is exactly 1. It is called after each
     * successful update and redraws all rows, not just the one that changed.
     */
    private void showUserInfo() {
        phoneText.setText(account.phone);
        nameText.setText(account.name);
        heightText.setText(account.height + "");
        weightText.setText(account.weight + "");
        birthdayText.setText(DateUtils.formatDate(account.birthday));
        sexText.setText(account.sex == 1 ? "女" : "男");
        healthText.setSelected(account.healthyCard == 1);
        livingText.setSelected(account.temporaryVisa == 1);
        studentText.setSelected(account.studentIdCard == 1);
        lossText.setSelected(account.securityCertificate == 1);
        backupText.setText(account.sparePhone);
        addressText.setText(account.address);
        idCardText.setText(account.idCard);
    }

    /**
     * Adds MineEditFragment under the given tag with no container view. The raw Callback is passed
     * to the fragment, which reports the entered text through it. commitAllowingStateLoss lets the
     * add go through even after the activity state has been saved, where commit would throw; the
     * cost is that the add can be lost if that state is restored.
     */
    private void openEditFragment(Bundle bundle, Callback callback, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(MineEditFragment.newInstance(context, MineEditFragment.class, bundle, callback), tag);
        transaction.commitAllowingStateLoss();

    }

    /**
     * Same as openEditFragment, but for MineSelectFragment, whose options arrive in the bundle
     * under the key data.
     */
    private void openSelectFragment(Bundle bundle, Callback callback, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(MineSelectFragment.newInstance(context, MineSelectFragment.class, bundle, callback), tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Logs out on the server first, using action login_out with no request body. Only on success
     * is the local login cleared through LoginManager and the screen finished. On failure nothing
     * happens, so the user stays logged in and on this screen.
     */
    private void logout() {

        NetClient.getInstance().sendRequest(context, "login_out", null, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int status, String msg) {
                LoginManager.getInstance().logout(getApplicationContext());
                finish();
            }

            @Override
            public void onFailure(int status, String msg) {
            }
        });
    }

    /**
     * Every update method follows this pattern. The request is built from the new value plus the
     * current account and sent as action userinfo. Only onSuccess writes the value into account
     * and redraws. onFailure is empty, so a failed save leaves the old value on screen. value is
     * final because the anonymous callback captures it.
     */
    private void updateName(final String value) {
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        request.setName(value, account);
        NetClient.getInstance().sendRequest(context, "userinfo", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int status, String msg) {
               account.name = value;
                showUserInfo();

            }

            @Override
            public void onFailure(int status, String msg) {
            }
        });
    }

    /**
     * value is 0 or 1, from the sex picker's mapping. It is stored as-is, and showUserInfo turns
     * it back into 男 or 女.
     */
    private void updateSex(final long value) {
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        request.setSex(value, account);
        NetClient.getInstance().sendRequest(context, "userinfo", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int status, String msg) {
                account.sex = value;
                showUserInfo();

            }

            @Override
            public void onFailure(int status, String msg) {
            }
        });
    }

    /**
     * value is the whole number of kilograms from the weight editor. It is already checked to be
     * digits only and at most 18 characters.
     */
    private void updateWeight(final long value) {
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        request.setWeight(value, account);
        NetClient.getInstance().sendRequest(context, "userinfo", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int status, String msg) {
                account.weight = value;
                showUserInfo();

            }

            @Override
            public void onFailure(int status, String msg) {
            }
        });
    }

    /**
     * value is the whole number of centimetres from the height editor, checked the same way as
     * weight.
     */
    private void updateHeight(final long value) {
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        request.setHeight(value, account);
        NetClient.getInstance().sendRequest(context, "userinfo", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int status, String msg) {
                account.height = value;
                showUserInfo();
            }

            @Override
            public void onFailure(int status, String msg) {
            }
        });
    }

    /**
     * value is the flipped flag from the health row. After success, 1 makes the row selected on
     * redraw and 0 clears it.
     */
    private void updateHealthyCard(final long value) {
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        request.setHealthyCard(value, account);
        NetClient.getInstance().sendRequest(context, "userinfo", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int status, String msg) {
                account.healthyCard = value;
                showUserInfo();
            }

            @Override
            public void onFailure(int status, String msg) {
            }
        });
    }

    /**
     * 暂住证
     */
    private void updateTemporaryVisa(final long value) {
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        request.setTemporaryVisa(value, account);
        NetClient.getInstance().sendRequest(context, "userinfo", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int status, String msg) {
                account.temporaryVisa = value;
                showUserInfo();
            }

            @Override
            public void onFailure(int status, String msg) {
            }
        });
    }

    /**
     * value is the flipped flag from the student row. After success it decides that row's selected
     * state on redraw.
     */
    private void updateStudentIdCard(final long value) {
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        request.setStudentIdCard(value, account);
        NetClient.getInstance().sendRequest(context, "userinfo", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int status, String msg) {
                account.studentIdCard = value;
                showUserInfo();
            }

            @Override
            public void onFailure(int status, String msg) {
            }
        });
    }

    /**
     * value is the flipped flag from the loss row. After success it decides that row's selected
     * state on redraw.
     */
    private void updateSecurityCertificate(final long value) {
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        request.setSecurityCertificate(value, account);
        NetClient.getInstance().sendRequest(context, "userinfo", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int status, String msg) {
                account.securityCertificate = value;
                showUserInfo();
            }

            @Override
            public void onFailure(int status, String msg) {
            }
        });
    }

    /**
     * 备用联系方式
     */
    private void updateSparePhone(final String value) {
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        // By this point the value is non-empty and differs from account.phone whenever account is
        // non-null.
        request.setSparePhone(value, account);
        NetClient.getInstance().sendRequest(context, "userinfo", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int status, String msg) {
                account.sparePhone = value;
                showUserInfo();

            }

            @Override
            public void onFailure(int status, String msg) {
            }
        });
    }

    /**
     * 常用地址
     */
    private void updateAddress(final String value) {
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        request.setAddress(value, account);
        NetClient.getInstance().sendRequest(context, "userinfo", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int status, String msg) {
                account.address = value;
                showUserInfo();

            }

            @Override
            public void onFailure(int status, String msg) {
                //用户信息上传失败
            }
        });
    }

    /**
     * The ID card string is sent exactly as entered. Only emptiness is checked in this class.
     */
    private void updateIdCard(final String value) {
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        request.setIdCard(value, account);
        NetClient.getInstance().sendRequest(context, "userinfo", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int status, String msg) {
                account.idCard = value;
                showUserInfo();
            }

            @Override
            public void onFailure(int status, String msg) {
            }
        });
    }

    /**
     * Unlike the other update methods, this one sends its request under the action name
     * update_userinfo. value is the long from DateUtils.parseDate, and showUserInfo renders it
     * back through DateUtils.formatDate.
     */
    private void updateBirthday(final long value) {
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        request.setBirthday(value, account);
        NetClient.getInstance().sendRequest(context, "update_userinfo", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int status, String msg) {
                account.birthday = value;
                showUserInfo();
            }

            @Override
            public void onFailure(int status, String msg) {
            }
        });
    }

}
