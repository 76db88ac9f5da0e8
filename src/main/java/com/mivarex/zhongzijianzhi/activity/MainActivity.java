/*
 * Hosts the app's four bottom tabs as fragments in one container, with one shown and the others
 * hidden, and routes deep-link strings to tabs or to other screens. Tab clicks and selectJobTab
 * both go through switchTab. switchTab creates a tab's fragment under a fixed tag on first use;
 * after that it only shows the fragment again and hands it the new page index or action. Login
 * state is sampled in initData and compared again in onResume, so added tabs refresh when it
 * changed. Project links pass through resolveDeepLink, which navigates only after a server reply
 * with data.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.fragment.home.TabHomeFragment;
import com.mivarex.zhongzijianzhi.fragment.mine.TabMineFragment;
import com.mivarex.zhongzijianzhi.fragment.project.TabProjectFragment;
import com.mivarex.zhongzijianzhi.fragment.recruit.TabRecruitFragment;
import com.mivarex.zhongzijianzhi.helper.LogUtil;
import com.mivarex.zhongzijianzhi.helper.LoginManager;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.ProjectResponse;
import com.mivarex.zhongzijianzhi.model.rep.RecruitmentDetail;
import com.mivarex.zhongzijianzhi.model.rep.RecruitmentTagDetail;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.util.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Every id here must exist in the layout, because initViews and highlightTab call methods on
     * each lookup result without a null check.
     */
    private int[] tabIds = new int[] {R.id.tab_home, R.id.tab_job, R.id.tab_project, R.id.tab_mine};
    /**
     * Each tab fragment stays null until its tab is first selected or found by tag. switchTab and
     * onResume check for null before using it.
     */
    private TabHomeFragment homeFragment;
    private TabRecruitFragment recruitFragment;
    private TabProjectFragment projectFragment;
    private TabMineFragment mineFragment;
    /**
     * Page for the job tab, written by selectJobTab. switchTab reads it into a new fragment's
     * "index" argument, or passes it to selectPage when a hidden job tab is shown again.
     */
    private int jobIndex;
    /**
     * Compared with the request code in onActivityResult. It is public and static, so it can be
     * read without an instance.
     */
    public static int loginRequestCode = 10011;
    /**
     * Copied by reference into the RecruitmentDetail of a new job tab. It is read only when that
     * fragment is first created, so setting it later does not reach an existing job tab.
     */
    public ArrayList<RecruitmentTagDetail> tagList;

    /**
     * Login state last seen. onResume compares it with the current account to decide whether the
     * tabs must refresh.
     */
    boolean loggedIn;

    /**
     * One constant per tab, in the same order as tabIds. switchTab branches on it.
     */
    public enum MENU_TYPE {
        MENU_HOME,
        MENU_JOB,
        MENU_PROJECT,
        MENU_MINE

    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_layout;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected void initViews() {
        // Each tab button goes to onClick, which maps its view id to a MENU_TYPE.
        for (int i = 0; i < tabIds.length; i ++) {
            findViewById(tabIds[i]).setOnClickListener(this);
        }

    }

    @Override
    protected void initData() {
        loggedIn = LoginManager.getInstance().getAccount(getApplicationContext()).isLogin;
        // After the activity is recreated the fragment manager has restored the tabs that were
        // added; they are found by tag here so that the first switchTab hides them as well.
        homeFragment = (TabHomeFragment) getSupportFragmentManager().findFragmentByTag("home");
        recruitFragment = (TabRecruitFragment) getSupportFragmentManager().findFragmentByTag("job");
        projectFragment = (TabProjectFragment) getSupportFragmentManager().findFragmentByTag("project");
        mineFragment = (TabMineFragment) getSupportFragmentManager().findFragmentByTag("mine");
    }

    @Override
    protected void initListeners() {
        // Selecting home here makes a newly built screen open on the home tab.
        selectTab(MENU_TYPE.MENU_HOME);
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    private void selectTab(MENU_TYPE type) {
        switchTab(type, null);
    }

    /**
     * Each branch runs the same steps. It highlights the button, hides the other three tabs in one
     * committed transaction, and looks the fragment up by tag if the field is null. Then it either
     * adds a new fragment with arguments or, if the fragment is hidden, shows it and passes it the
     * new input. A tab already visible gets nothing: selectJobTab(2) while the job tab is showing
     * stores 2 in jobIndex but never calls selectPage.
     */
    private void switchTab(MENU_TYPE type, String action) {
        switch (type) {
            case MENU_HOME:
                highlightTab(R.id.tab_home);
                // The hide transaction is committed on its own before the add or show, so each
                // switch makes two separate commits.
                hideFragments(getSupportFragmentManager().beginTransaction(), recruitFragment, projectFragment, mineFragment);
                if (null == homeFragment) {
                    // Second lookup by tag before creating a fragment, so a fragment restored
                    // under the same tag is reused rather than added twice.
                    homeFragment = (TabHomeFragment) getSupportFragmentManager().findFragmentByTag("home");
                }
                if (null == homeFragment) {
                    homeFragment = new TabHomeFragment();
                    // The "home" tag is the one initData and the lookup above search for. The tags
                    // here and in the other branches must stay in step with those lookups.
                    getSupportFragmentManager().beginTransaction().add(R.id.tab_content, homeFragment, "home").commit();
                } else {
                    if (homeFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().show(homeFragment).commit();
                    }
                }
                break;
            case MENU_JOB:
                highlightTab(R.id.tab_job);
                hideFragments(getSupportFragmentManager().beginTransaction(), homeFragment, projectFragment, mineFragment);
                if (null == recruitFragment) {
                    recruitFragment = (TabRecruitFragment) getSupportFragmentManager().findFragmentByTag("job");
                }
                if (null == recruitFragment) {
                    // A new job tab gets tagList inside a RecruitmentDetail under "data" and
                    // jobIndex under "index". Later index changes reach it only through
                    // selectPage.
                    RecruitmentDetail detail = new RecruitmentDetail();
                    detail.tagList = tagList;
                    Bundle b = new Bundle();
                    b.putSerializable("data", detail);
                    b.putInt("index", jobIndex);
                    recruitFragment = new TabRecruitFragment();
                    recruitFragment.setArguments(b);
                    getSupportFragmentManager().beginTransaction().add(R.id.tab_content, recruitFragment, "job").commit();
                } else {
                    if (recruitFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().show(recruitFragment).commit();
                        // The show commit is scheduled, not run at once, so selectPage is called
                        // before the fragment is actually shown.
                        recruitFragment.selectPage(jobIndex);
                    }
                }
                break;
            case MENU_PROJECT:
                highlightTab(R.id.tab_project);
                hideFragments(getSupportFragmentManager().beginTransaction(), homeFragment, recruitFragment, mineFragment);
                if (null == projectFragment) {
                    projectFragment = (TabProjectFragment) getSupportFragmentManager().findFragmentByTag("project");
                }
                if (null == projectFragment) {
                    projectFragment = new TabProjectFragment();
                    Bundle b = new Bundle();
                    // action is null whenever the tab is reached through selectTab, so the
                    // fragment can get a null "action" argument.
                    b.putString("action", action);
                    projectFragment.setArguments(b);
                    getSupportFragmentManager().beginTransaction().add(R.id.tab_content, projectFragment, "project").commit();
                } else {
                    if (projectFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().show(projectFragment).commit();
                        // A reused project tab gets the action through updateFragmentData, not
                        // through arguments, and only when it comes back from hidden.
                        projectFragment.updateFragmentData(action);
                    }
                }
                break;
            case MENU_MINE:
                highlightTab(R.id.tab_mine);
                hideFragments(getSupportFragmentManager().beginTransaction(), homeFragment, recruitFragment, projectFragment);
                if (null == mineFragment) {
                    mineFragment = (TabMineFragment) getSupportFragmentManager().findFragmentByTag("mine");
                }
                if (null == mineFragment) {
                    mineFragment = new TabMineFragment();
                    Bundle b = new Bundle();
                    b.putString("action", action);
                    mineFragment.setArguments(b);
                    getSupportFragmentManager().beginTransaction().add(R.id.tab_content, mineFragment, "mine").commit();
                } else {
                    if (mineFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().show(mineFragment).commit();
                        // Like the project tab, a reused mine tab gets the action through
                        // handleAction only when it was hidden.
                        mineFragment.handleAction(action);
                    }
                }
                break;
        }
    }

    /**
     * This method always commits the transaction it is given, even when it has nothing to hide.
     * Only fragments that are not null and not hidden are hidden, so tabs that were never created
     * are skipped. Being shown is judged by isHidden rather than isVisible, because a tab restored
     * after a recreate has no view yet when the first tab is selected.
     */
    private void hideFragments(FragmentTransaction trx, Fragment ... fragments) {
        if (null != fragments) {
            for (Fragment fragment : fragments) {
                if (fragment != null && !fragment.isHidden()) {
                    trx.hide(fragment);
                }
            }
        }
        trx.commit();
    }

    /**
     * Marks exactly one tab button as selected and clears the rest. An id that is not in tabIds
     * clears all four.
     */
    private void highlightTab(int id) {
        for(int tid : tabIds) {
            if (tid == id) {
                findViewById(tid).setSelected(true);
            } else {
                findViewById(tid).setSelected(false);
            }
        }
    }

    /**
     * The index is stored before switching because switchTab reads it from the field, not from a
     * parameter.
     */
    public void selectJobTab(int jobIndex) {
        this.jobIndex = jobIndex;
        selectTab(MENU_TYPE.MENU_JOB);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home:
                selectTab(MENU_TYPE.MENU_HOME);
                break;
            case R.id.tab_job:
                selectTab(MENU_TYPE.MENU_JOB);
                break;
            case R.id.tab_project:
                selectTab(MENU_TYPE.MENU_PROJECT);
                break;
            case R.id.tab_mine:
                selectTab(MENU_TYPE.MENU_MINE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed on to the share SDK as well, before the request code is checked.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == loginRequestCode) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs when login state changed in either direction since it was last seen. Only tabs
        // already added are refreshed, and the project tab reloads its role fragment. The stored
        // value is then updated, so the next resume does nothing unless the state changes again.
        if (loggedIn != LoginManager.getInstance().getAccount(getApplicationContext()).isLogin) {
            if (homeFragment != null && homeFragment.isAdded()) {
                homeFragment.refresh();
            }

            if (mineFragment != null && mineFragment.isAdded()) {
                mineFragment.refresh();
            }

            if (projectFragment != null && projectFragment.isAdded()) {
                // 刷新项目
                projectFragment.loadRoleFragment();
            }

            loggedIn = LoginManager.getInstance().getAccount(getApplicationContext()).isLogin;
        }
    }

    /**
     * Dispatches by prefix. Nine project prefixes go to resolveDeepLink, which first needs a
     * server reply. The messages and invite links open their screens directly, and the share link
     * opens a share panel. Any other non-empty link is ignored. A null or empty link shows a toast
     * saying no project has been joined, so project content cannot be loaded.
     */
    public void handleDeepLink(final String link) {
        if (!TextUtils.isEmpty(link)) {
            // Matching uses startsWith, so anything after a known prefix, such as a query string,
            // does not change the route.
            if (link.startsWith("jianzhikeapp://2/project/project")
                    || link.startsWith("jianzhikeapp://2/project/signin")
                    || link.startsWith("jianzhikeapp://2/project/salesreport")
                    || link.startsWith("jianzhikeapp://0/project/storefrontlist")
                    || link.startsWith("jianzhikeapp://0/project/uploadpicture")
                    || link.startsWith("jianzhikeapp://0/project/effectevaluate")
                    || link.startsWith("jianzhikeapp://3/project/project")
                    || link.startsWith("jianzhikeapp://3/project/uploadpicture")
                    || link.startsWith("jianzhikeapp://3/project/effectevaluate")) {
                resolveDeepLink(link);
            } else if (link.startsWith("jianzhikeapp://2/mine/news")) {
                Intent intent = new Intent(context, MineMsgActivity.class);
                startActivity(intent);
            } else if (link.startsWith("jianzhikeapp://0/project/invite")) {
                Intent intent = new Intent(context, InviteDetailActivity.class);
                startActivity(intent);
            } else if (link.startsWith("jianzhikeapp://3/project/share")) {
                // Opens a share panel for three platforms. Each callback result is logged and
                // shown as a toast naming the platform.
                new ShareAction(this).withText("hello")
                        .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                LogUtil.logWithTag("plat", "platform" + share_media);
                                ToastUtils.show(context, share_media + " 分享成功啦");
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                ToastUtils.show(context, share_media + " 分享失败啦");
                                if(throwable != null){
                                    LogUtil.logWithTag("throw","throw:"+throwable.getMessage());
                                }
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                ToastUtils.show(context,  share_media + " 分享取消了");
                            }
                        }).open();
            }
        } else {
            ToastUtils.show(context, "未参加任何项目，暂时无法获取项目内容");
        }
    }

    private void resolveDeepLink(final String link) {
        NetClient.getInstance().sendRequestWithLoading(context, "activity", null, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String data) {
                if (!TextUtils.isEmpty(data)) {
                    if (link.startsWith("jianzhikeapp://2/project/project")
                            || link.startsWith("jianzhikeapp://0/project/storefrontlist")
                            || link.startsWith("jianzhikeapp://3/project/project")) {
                        // selectTab passes a null action, so a hidden project tab receives
                        // updateFragmentData(null).
                        selectTab(MENU_TYPE.MENU_PROJECT);
                    } else if (link.startsWith("jianzhikeapp://2/project/signin")){
                        // The sign-in and sales-report screens both get the reply parsed as a
                        // ProjectResponse under the "data" extra.
                        ProjectResponse p = JsonUtils.fromJson(data, ProjectResponse.class);
                        Intent intent = new Intent(context, CheckinActivity.class);
                        intent.putExtra("data", p);
                        startActivity(intent);
                    } else if (link.startsWith("jianzhikeapp://2/project/salesreport")){
                        ProjectResponse p = JsonUtils.fromJson(data, ProjectResponse.class);
                        Intent intent = new Intent(context, SalesReportActivity.class);
                        intent.putExtra("data", p);
                        startActivity(intent);
                    } else if (link.startsWith("jianzhikeapp://0/project/uploadpicture")) {
                        Intent intent = new Intent(context, ProjectActivitListActivity.class);
                        intent.putExtra("goFeedback", true);
                        startActivity(intent);
                    } else if (link.startsWith("jianzhikeapp://0/project/effectevaluate")) {
                        Intent intent = new Intent(context, ProjectActivitListActivity.class);
                        intent.putExtra("goFeedback", false);
                        startActivity(intent);
                    } else if (link.startsWith("jianzhikeapp://3/project/uploadpicture")) {
                        Intent intent = new Intent(context, ProjectActivitListActivity.class);
                        intent.putExtra("goFeedback", true);
                        startActivity(intent);
                    } else if (link.startsWith("jianzhikeapp://3/project/effectevaluate")) {
                        Intent intent = new Intent(context, ProjectActivitListActivity.class);
                        intent.putExtra("goFeedback", false);
                        startActivity(intent);
                    }
                } else {
                    ToastUtils.show(context, "未参加任何项目，暂时无法获取项目内容");
                }
            }
            @Override
            public void onFailure(int code, String msg) {

            }
        }, false);

    }
}
