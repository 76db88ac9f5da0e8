/*
 * Shows the project tab. It checks the stored account's login state and role, fetches the
 * "activity" request through NetClient, and puts either a role-specific child fragment or a
 * NoDataFragment placeholder into R.id.project_frame. initData reads the "action" argument, sets
 * up pull-to-refresh in a disabled state, and then calls loadRoleFragment, which decides whether a
 * fetch is needed at all. currentFragment is the state shared by these methods: when it is null or
 * a NoDataFragment, a successful load creates and swaps in a new child, and otherwise the existing
 * child is handed the new response. updateFragmentData lets outside code forward an action string
 * to whichever child is current.
 */
package com.mivarex.zhongzijianzhi.fragment.project;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.activity.LoginActivity;
import com.mivarex.zhongzijianzhi.activity.MainActivity;
import com.mivarex.zhongzijianzhi.base.BaseFragment;
import com.mivarex.zhongzijianzhi.callback.Callback;
import com.mivarex.zhongzijianzhi.fragment.NoDataFragment;
import com.mivarex.zhongzijianzhi.helper.LoginManager;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.Account;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 首页 - 项目
 */

public class TabProjectFragment extends BaseFragment {

    TextView titleView;

    /**
     * Pull-to-refresh container around the project area. It starts disabled and is only enabled in
     * loadProjects once a role child fragment is in place.
     */
    private PtrClassicFrameLayout ptrLayout;
    /**
     * The role child fragment last put into R.id.project_frame. It is reset to null every time a
     * placeholder is shown, so the next successful load does a full replace instead of a data
     * update.
     */
    Fragment currentFragment;
    /**
     * Optional "action" string from this fragment's arguments. It is copied into the bundle of
     * each newly created child fragment, and stays null when no arguments were given.
     */
    String action;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_project;
    }

    @Override
    protected void initView(View viewRoot) {
        ptrLayout = (PtrClassicFrameLayout) viewRoot.findViewById(R.id.ptr_frame_layout);

        titleView = (TextView) viewRoot.findViewById(R.id.tv_title);
        titleView.setText("项目");
    }

    @Override
    protected void initData() {
        // Without arguments, action keeps its null value, and null is then what new child
        // fragments receive under "action".
        Bundle bundle = getArguments();
        if (bundle != null) {
            action = bundle.getString("action");
        }

        // Ties the refresh header's last-update time to this fragment instance.
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh only reloads when the account is logged in; otherwise the pull is
                // ended at once.
                if (LoginManager.getInstance().getAccount(getActivity().getApplicationContext()).isLogin) {
                    loadProjects();
                } else {
                    frame.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the content is scrolled to its top, using the library's
                // default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // Keeps pulls off while only a placeholder or nothing is shown. A successful load with a
        // role child turns it back on.
        ptrLayout.setEnabled(false);
        // Decides whether to fetch now or to show the not-logged-in placeholder.
        loadRoleFragment();
    }

    /**
     * Sends the "activity" request with no body through NetClient's loading variant. On success it
     * either builds a role child, updates the existing child, or shows the "nodata" placeholder.
     * On failure it shows a placeholder with a refresh button. Both placeholders retry by calling
     * this method again.
     */
    private void loadProjects() {
        NetClient.getInstance().sendRequestWithLoading(getBaseActivity(),
                                                       "activity",
                                                       null,
                                                       new NetClient.NetCallback() {
                                                           @Override
                                                           public void onSuccess(int code,
                                                                                 String result) {
                                                               // 长度不超过 2 视为无项目数据
                                                               if (!TextUtils.isEmpty(result)
                                                                   && result.length() > 2) {
                                                                   // Fresh path: there is no child yet, or the
                                                                   // placeholder occupies the frame, so a new child
                                                                   // must be created from the raw response.
                                                                   if (currentFragment == null
                                                                       || currentFragment instanceof NoDataFragment) {
                                                                       // The child gets the raw JSON text under "data" and
                                                                       // the forwarded action under "action"; it parses the
                                                                       // text itself.
                                                                       Bundle bundle = new Bundle();
                                                                       bundle.putString("data",
                                                                                        result);
                                                                       bundle.putString("action",
                                                                                        action);

                                                                       // roleId is compared against the USER_TYPE values in
                                                                       // order: supervisor gets the manager child tagged
                                                                       // "manager", the next role gets "employee", and the
                                                                       // factory role gets "factory". A roleId matching
                                                                       // none replaces nothing, and currentFragment keeps
                                                                       // its value.
                                                                       if (LoginManager.getInstance()
                                                                                       .getAccount(
                                                                                               getActivity().getApplicationContext()).roleId
                                                                           == Account.USER_TYPE.DU_DAO.getType()) {
                                                                           // 督导
                                                                           currentFragment = replaceFragment(
                                                                                   ProjectManagerFragment.newInstance(
                                                                                           getBaseActivity(),
                                                                                           ProjectManagerFragment.class,
                                                                                           bundle),
                                                                                   "manager");
                                                                       } else if (
                                                                               LoginManager.getInstance()
                                                                                           .getAccount(
                                                                                                   getActivity().getApplicationContext()).roleId
                                                                               == Account.USER_TYPE.CU_XIAO_YUAN.getType()) {
                                                                           // 促校员
                                                                           currentFragment = replaceFragment(
                                                                                   ProjectEmployeeFragment.newInstance(
                                                                                           getBaseActivity(),
                                                                                           ProjectEmployeeFragment.class,
                                                                                           bundle),
                                                                                   "employee");
                                                                       } else if (
                                                                               LoginManager.getInstance()
                                                                                           .getAccount(
                                                                                                   getActivity().getApplicationContext()).roleId
                                                                               == Account.USER_TYPE.CHANG_JIA.getType()) {
                                                                           // 厂家
                                                                           currentFragment = replaceFragment(
                                                                                   ProjectFactoryFragment.newInstance(
                                                                                           getBaseActivity(),
                                                                                           ProjectFactoryFragment.class,
                                                                                           bundle),
                                                                                   "factory");
                                                                       }

                                                                   } else {
                                                                       // Update path: the child already shown keeps its
                                                                       // state and only receives the new text. The employee
                                                                       // child takes it through setDataJson, while the
                                                                       // other two use setData. A currentFragment of any
                                                                       // other type ignores the result.
                                                                       if (currentFragment
                                                                           instanceof ProjectManagerFragment) {
                                                                           ((ProjectManagerFragment) currentFragment)
                                                                                   .setData(result);
                                                                       } else if (currentFragment
                                                                           instanceof ProjectEmployeeFragment) {
                                                                           ((ProjectEmployeeFragment) currentFragment)
                                                                                   .setDataJson(
                                                                                           result);
                                                                       } else if (currentFragment
                                                                           instanceof ProjectFactoryFragment) {
                                                                           ((ProjectFactoryFragment) currentFragment)
                                                                                   .setData(result);
                                                                       }
                                                                   }
                                                                   // Refresh becomes possible only once a child exists;
                                                                   // an unmatched role leaves currentFragment null and
                                                                   // refresh stays disabled.
                                                                   if (currentFragment != null) {
                                                                       ptrLayout.setEnabled(true);
                                                                   }
                                                               } else {
                                                                   // Placeholder tagged "nodata" in the project frame,
                                                                   // passed a null button text; its callback reruns
                                                                   // loadProjects.
                                                                   NoDataFragment.showNoData(
                                                                           getActivity(),
                                                                           "nodata",
                                                                           R.id.project_frame,
                                                                           "未参加任何项目，暂时无法获取项目内容",
                                                                           null,
                                                                           R.mipmap.no_data,
                                                                           new Callback() {
                                                                               @Override
                                                                               public void onResult(
                                                                                       Object o) {
                                                                                   loadProjects();
                                                                               }
                                                                           });
                                                                   // Forces the next successful load to take the fresh
                                                                   // path and replace the placeholder.
                                                                   currentFragment = null;
                                                               }
                                                               // Ends the refresh spinner on both success branches,
                                                               // including the case where the load was not started
                                                               // by a pull.
                                                               ptrLayout.refreshComplete();

                                                           }

                                                           @Override
                                                           public void onFailure(int code,
                                                                                 String msg) {
                                                               // On failure the spinner is stopped first, then a
                                                               // placeholder offering a "refresh now" button is
                                                               // shown.
                                                               ptrLayout.refreshComplete();
                                                               NoDataFragment.showNoData(
                                                                       getActivity(),
                                                                       "nodata",
                                                                       R.id.project_frame,
                                                                       "主人！暂无数据！请刷新试试",
                                                                       "立即刷新",
                                                                       R.mipmap.no_data,
                                                                       new Callback() {
                                                                           @Override
                                                                           public void onResult(
                                                                                   Object o) {
                                                                               loadProjects();
                                                                           }
                                                                       });
                                                               // As on the empty-result path, this makes the next
                                                               // success build a new child.
                                                               currentFragment = null;
                                                           }
                                                       },
                                                       false);
    }

    /**
     * Entry point for deciding what the tab shows. When logged in, it looks up the fragment tag
     * that matches the role and calls loadProjects only if that fragment is absent or not visible,
     * so calling it again while the right child is on screen does not fetch again. For example,
     * for a supervisor with a visible "manager" fragment, nothing happens. When logged out, it
     * shows a login placeholder instead.
     */
    public void loadRoleFragment() {
        if (LoginManager.getInstance()
                        .getAccount(getActivity().getApplicationContext()).isLogin) {
            if (LoginManager.getInstance()
                            .getAccount(getActivity().getApplicationContext()).roleId
                == Account.USER_TYPE.DU_DAO.getType()) {
                // 督导
                Fragment fragment = getFragmentManager().findFragmentByTag("manager");
                // A "manager" fragment that exists but is hidden still triggers a reload.
                if (fragment == null || !fragment.isVisible()) {
                    loadProjects();
                }
            } else if (LoginManager.getInstance()
                                   .getAccount(getActivity().getApplicationContext()).roleId
                       == Account.USER_TYPE.CU_XIAO_YUAN.getType()) {
                // 促校员
                Fragment fragment = getFragmentManager().findFragmentByTag("employee");
                if (fragment == null || !fragment.isVisible()) {
                    loadProjects();
                }
            } else if (LoginManager.getInstance()
                                   .getAccount(getActivity().getApplicationContext()).roleId
                       == Account.USER_TYPE.CHANG_JIA.getType()) {
                // 厂家
                Fragment fragment = getFragmentManager().findFragmentByTag("factory");
                if (fragment == null || !fragment.isVisible()) {
                    loadProjects();
                }
            } else {
                // 促校员
                Fragment fragment = getFragmentManager().findFragmentByTag("employee");
                // Roles outside the three known types are checked against the "employee" tag. For
                // such a role, loadProjects matches no branch on its fresh path, so it creates no
                // child.
                if (fragment == null || !fragment.isVisible()) {
                    // 促校员
                    loadProjects();
                }
            }
        } else {
            // Logged out: the placeholder is tagged "nologin", uses the no-login image and offers
            // a "log in now" button.
            NoDataFragment.showNoData(getActivity(),
                                      "nologin",
                                      R.id.project_frame,
                                      "未登录，暂时无法获取项目内容",
                                      "立即登录",
                                      R.mipmap.no_login,
                                      new Callback() {
                                          @Override
                                          public void onResult(Object o) {
                                              Intent intent = new Intent(getBaseActivity(),
                                                                         LoginActivity.class);
                                              // Starts LoginActivity from this fragment using
                                              // MainActivity's request code, so the result is tied
                                              // to the login flow.
                                              startActivityForResult(intent,
                                                                     MainActivity.loginRequestCode);
                                          }
                                      });
            // Nothing role-specific remains on screen, so a later load takes the fresh path.
            currentFragment = null;
        }
    }

    /**
     * Replaces whatever occupies R.id.project_frame with the given fragment under the given tag;
     * the tag is what loadRoleFragment later looks up. commit() only schedules the transaction.
     * The same fragment is returned so the caller can store it in currentFragment right away.
     */
    private Fragment replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction trx = getFragmentManager().beginTransaction();
        trx.replace(R.id.project_frame, fragment, tag);
        trx.commit();
        return fragment;
    }

    /**
     * Forwards the action to the current role child through its handleAction. It does nothing when
     * no child is shown. The parameter shadows the field, so the stored action is left unchanged.
     */
    public void updateFragmentData(String action) {
        if (currentFragment != null) {
            if (currentFragment instanceof ProjectEmployeeFragment) {
                ((ProjectEmployeeFragment) currentFragment).handleAction(action);
            } else if (currentFragment instanceof ProjectManagerFragment) {
                ((ProjectManagerFragment) currentFragment).handleAction(action);
            } else if (currentFragment instanceof ProjectFactoryFragment) {
                ((ProjectFactoryFragment) currentFragment).handleAction(action);
            }
        }
    }
}
