/*
 * Builds the mine tab. It shows the user's name and phone when logged in and a login prompt
 * otherwise, and its menu entries need a login before they open their screens. initData stores any
 * deep-link action from the arguments and calls refreshLoginState. For a logged-in user, that call
 * requests userinfo, merges the reply with the cached login fields, saves it and hands it to
 * bindAccount. bindAccount places a role-specific child fragment into R.id.fragment and runs the
 * pending action once. Login screens are started for a result, and a successful return calls
 * refresh, which repeats the whole path. LoginManager's cached Account, the action and
 * currentFragment are the state these methods share.
 */
package com.mivarex.zhongzijianzhi.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.activity.AboutActivity;
import com.mivarex.zhongzijianzhi.activity.FeedbackActivity;
import com.mivarex.zhongzijianzhi.activity.LoginActivity;
import com.mivarex.zhongzijianzhi.activity.MainActivity;
import com.mivarex.zhongzijianzhi.activity.MineMsgActivity;
import com.mivarex.zhongzijianzhi.activity.MineNoticeActivity;
import com.mivarex.zhongzijianzhi.activity.UserCenterActivity;
import com.mivarex.zhongzijianzhi.base.BaseFragment;
import com.mivarex.zhongzijianzhi.callback.Callback;
import com.mivarex.zhongzijianzhi.fragment.MineSelectFragment;
import com.mivarex.zhongzijianzhi.helper.LogUtil;
import com.mivarex.zhongzijianzhi.helper.LoginManager;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.Account;
import com.mivarex.zhongzijianzhi.model.req.AppUpdateRequest;
import com.mivarex.zhongzijianzhi.util.AppUtil;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.util.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabMineFragment extends BaseFragment {
    TextView titleText;
    TextView phoneText;
    TextView userNameText;
    TextView messageButton;
    TextView feedbackButton;
    TextView shareButton;
    TextView noticeButton;
    TextView aboutButton;
    TextView contactButton;
    TextView versionText;
    View alreadyLoginView;
    View noLoginView;

    /**
     * Deep-link action from the fragment arguments; it is acted on once, after the user info has
     * loaded in bindAccount.
     */
    String action;

    /**
     * This is the role fragment last placed in R.id.fragment, kept so a logged-out refresh can
     * remove it. It stays null until bindAccount meets a role that has a fragment.
     */
    Fragment currentFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_mine;
    }

    @Override
    protected void initView(View layout) {
        titleText = layout.findViewById(R.id.tv_title);
        titleText.setText("我的");
        alreadyLoginView = layout.findViewById(R.id.already_login);
        noLoginView = layout.findViewById(R.id.no_login);
        userNameText = layout.findViewById(R.id.user_name);
        phoneText = layout.findViewById(R.id.phone);
        messageButton = layout.findViewById(R.id.mine_message);
        feedbackButton = layout.findViewById(R.id.mine_feedback);
        shareButton = layout.findViewById(R.id.mine_share);
        noticeButton = layout.findViewById(R.id.mine_notice);
        aboutButton = layout.findViewById(R.id.about_name);
        contactButton = layout.findViewById(R.id.contact_name);
        versionText = layout.findViewById(R.id.version_value);

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactUs();
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Account account = LoginManager.getInstance().getAccount(getActivity().getApplicationContext());
                // The account is read again on every click instead of being kept in a field, so a
                // login completed after the view was built is honored.
                if (account.isLogin) {
                    Intent intent = new Intent(getBaseActivity(), MineMsgActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                    // The shared request code lets onActivityResult recognize the return from
                    // login and rebuild the logged-in view.
                    startActivityForResult(intent, MainActivity.loginRequestCode);
                }

            }
        });
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Account account = LoginManager.getInstance().getAccount(getActivity().getApplicationContext());
                if (account.isLogin) {
                    Intent intent = new Intent(getBaseActivity(), FeedbackActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                    startActivityForResult(intent, MainActivity.loginRequestCode);
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share panel offers three targets and reports each outcome through the
                // listener below as a toast naming the platform.
                new ShareAction(getBaseActivity()).withText("hello")
                        .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(new UMShareListener() {
                            /**
                             * @descrption 分享成功的回调
                             * @param platform 平台类型
                             */
                            @Override
                            public void onResult(SHARE_MEDIA platform) {
                                LogUtil.logWithTag("plat", "platform" + platform);
                                ToastUtils.show(getBaseActivity(), platform + " 分享成功啦");
                            }

                            /**
                             * @descrption 分享失败的回调
                             * @param platform 平台类型
                             * @param t 错误原因
                             */
                            @Override
                            public void onError(SHARE_MEDIA platform, Throwable t) {
                                ToastUtils.show(getBaseActivity(), platform + " 分享失败啦");
                                // The error cause is logged only when present; the failure toast
                                // shows regardless.
                                if (t != null) {
                                    LogUtil.logWithTag("throw", "throw:" + t.getMessage());
                                }
                            }

                            /**
                             * @descrption 分享取消的回调
                             * @param platform 平台类型
                             */
                            @Override
                            public void onCancel(SHARE_MEDIA platform) {
                                ToastUtils.show(getBaseActivity(), platform + " 分享取消了");
                            }
                        }).open();

            }
        });
        noticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Account account = LoginManager.getInstance().getAccount(getActivity().getApplicationContext());
                if (account.isLogin) {
                    Intent intent = new Intent(getBaseActivity(), MineNoticeActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                    startActivityForResult(intent, MainActivity.loginRequestCode);
                }
            }
        });


        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAppUpdate();
            }
        });

        // The whole header area acts as one entry: the user center when logged in, otherwise the
        // login screen.
        View userInfo = layout.findViewById(R.id.user_info);
        userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Account account = LoginManager.getInstance().getAccount(getActivity().getApplicationContext());
                if (account.isLogin) {
                    Intent intent = new Intent(getBaseActivity(), UserCenterActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                    startActivityForResult(intent, MainActivity.loginRequestCode);
                }
            }
        });
    }

    /**
     * @param bundle 包装数据
     */
    private void showSelectFragment(Bundle bundle, Callback callback, String tag) {
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.add(MineSelectFragment.newInstance(getBaseActivity(), MineSelectFragment.class, bundle, callback), tag);
        trans.commitAllowingStateLoss();
    }


    @Override
    protected void initData() {
        // The action is only stored here. It waits until bindAccount runs after user info loads,
        // so without a login it stays pending until a later successful refresh.
        Bundle bundle = getArguments();
        if (bundle != null) {
            action = bundle.getString("action");
        }
        // The version label doubles as the update-check entry; tapping it calls checkAppUpdate.
        versionText.setText(String.format("%s", AppUtil.getVersionName(getAttachedContext())));
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), AboutActivity.class);
                startActivity(intent);
            }
        });
        refreshLoginState();
    }

    /**
     * The visible panel is switched at once, but the logged-in path is asynchronous: the name,
     * phone, role fragment and pending action appear only when loadUserInfo succeeds.
     */
    private void refreshLoginState() {
        Account account = LoginManager.getInstance().getAccount(getActivity().getApplicationContext());
        if (account.isLogin) {
            alreadyLoginView.setVisibility(View.VISIBLE);
            noLoginView.setVisibility(View.GONE);
            // 如果已经登录，则调用接口，加载用户信息
            loadUserInfo();
        } else {
            alreadyLoginView.setVisibility(View.GONE);
            noLoginView.setVisibility(View.VISIBLE);
            // Removing the role fragment on the logged-out path keeps the previous user's figures
            // from staying visible under the login prompt.
            if (null != currentFragment) {
                removeFragment(currentFragment);
            }
        }
    }

    /**
     * Name and phone come from the server reply, while the role is read from the cached account;
     * loadUserInfo has just copied roleId into the saved object, so the two agree.
     */
    private void bindAccount(Account account) {
        userNameText.setText(account.name);
        phoneText.setText(account.phone);
        // 不同身份显示不同
        Account currentAccount = LoginManager.getInstance().getAccount(getActivity().getApplicationContext());
        // Two role values map to child fragments, the manager layout or the employee layout. Any
        // other roleId leaves currentFragment and the container as they were.
        if (currentAccount.roleId == Account.USER_TYPE.DU_DAO.getType()) {
            currentFragment = newInstance(getBaseActivity(), MineManagerFragment.class);
            showFragment(currentFragment);
        } else if (currentAccount.roleId == Account.USER_TYPE.CU_XIAO_YUAN.getType()) {
            currentFragment = newInstance(getBaseActivity(), MineEmployeeFragment.class);
            showFragment(currentFragment);
        } else if (currentAccount.roleId == Account.USER_TYPE.CHANG_JIA.getType()) {
        }
        // 处理跳转事件
        handleAction(action);
        // Clearing the action makes it a one-shot, so a later refresh after login or a repeated
        // user-info load does not navigate again.
        action = null;
    }

    private void loadUserInfo() {
        // The request sends no payload. A reply arriving after the fragment is detached is ignored
        // through the isAdded check, which also keeps getActivity from being used while null.
        NetClient.getInstance().sendRequest(getBaseActivity(), "userinfo", null, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String body) {
                if (!TextUtils.isEmpty(body)) {
                    Account account = JsonUtils.fromJson(body, Account.class);
                    if (account != null && isAdded()) {
                        Account tmpAccount = LoginManager.getInstance().getAccount(getActivity().getApplicationContext());
                        // The parsed reply is a new Account that will replace the cached one. The
                        // login flag, role and session key are copied from the cached account
                        // first, so the save does not overwrite them with whatever the reply
                        // holds.
                        account.isLogin = tmpAccount.isLogin;
                        account.roleId = tmpAccount.roleId;
                        account.sessionKey = tmpAccount.sessionKey;
                        LoginManager.getInstance().saveAccount(getActivity().getApplicationContext(), account);
                        bindAccount(account);
                    }
                }
            }

            // On failure nothing changes: the header keeps its earlier text and no role fragment
            // is added.
            @Override
            public void onFailure(int code, String error) {

            }
        });
    }

    /**
     * The reply is expected to be a JSON array of numbers shown in a list titled contact us. For
     * example, ["111","222"] gives a two-item list, and choosing 222 starts a call to tel:222. The
     * call starts only if CALL_PHONE is already granted; otherwise the choice has no effect.
     */
    private void contactUs() {
        NetClient.getInstance().sendRequest(getBaseActivity(), "n_contactus", null, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String body) {
                if (!TextUtils.isEmpty(body) && isAdded()) {
                    try {
                        // A body that is not a JSON array throws JSONException, which is caught
                        // and printed, so no list appears.
                        JSONArray array = new JSONArray(body);
                        // An empty array shows nothing.
                        if (array != null && array.length() > 0) {
                            ArrayList<String> tmpData = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                tmpData.add(array.getString(i));
                            }
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("data", tmpData);
                            bundle.putString("title", "联系我们");
                            showSelectFragment(bundle, new Callback<String>() {
                                @Override
                                public void onResult(String result) {
                                    if (!TextUtils.isEmpty(result)) {
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + result));
                                        if (ActivityCompat.checkSelfPermission(getBaseActivity(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                            startActivity(intent);
                                        }
                                    }
                                }
                            }, "contact");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
    }

    /**
     * Sends the fixed appid and the installed version code to n_app_update.
     */
    private void checkAppUpdate() {
        AppUpdateRequest request = new AppUpdateRequest();
        request.appid = 1L;
        request.version = AppUtil.getVersion(getBaseActivity());
        NetClient.getInstance().sendRequest(getBaseActivity(), "n_app_update", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String body) {
                if (!TextUtils.isEmpty(body) && isAdded()) {
                    try {
                        JSONObject object = new JSONObject(body);
                        if (object != null) {
                            // optString returns an empty string for a missing key, so both a
                            // missing and an empty updateUrl lead to the up-to-date toast. Any
                            // other value is opened with ACTION_VIEW.
                            String updateUrl = object.optString("updateUrl");
                            if (TextUtils.isEmpty(updateUrl)) {
                                ToastUtils.show(getBaseActivity(), "已经是最新版本了");
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
    }

    /**
     * replace rather than add, so re-binding after each refresh swaps the role fragment instead of
     * stacking a second one.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.replace(R.id.fragment, fragment);
        // Allows state loss like showSelectFragment, since this runs from the user-info callback.
        trans.commitAllowingStateLoss();
    }

    /**
     * Unlike showFragment, this uses a plain commit; it runs synchronously from refreshLoginState
     * rather than from a network callback.
     */
    private void removeFragment(Fragment fragment) {
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.remove(fragment);
        trans.commit();
    }

    /**
     * Public entry that lets the host re-evaluate login state and reload the view.
     */
    public void refresh() {
        refreshLoginState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed, so a cancelled login or an unrelated result leaves the view
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == MainActivity.loginRequestCode) {
            refresh();
        }
    }

    /**
     * Calling equals on the constant tolerates a null action, and any action other than the single
     * recognized one does nothing.
     */
    public void handleAction(String action) {
        if ("jianzhikeapp://2/mine/news".equals(action)) { //消息
            startActivity(new Intent(getBaseActivity(), MineMsgActivity.class));
        }
    }
}
