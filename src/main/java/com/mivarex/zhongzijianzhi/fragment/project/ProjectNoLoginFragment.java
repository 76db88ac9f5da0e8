/*
 * Shows a login prompt whose button starts LoginActivity for a result tagged with
 * MainActivity.loginRequestCode, so the outcome comes back under that code. initData has nothing
 * to load.
 */
package com.mivarex.zhongzijianzhi.fragment.project;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.activity.LoginActivity;
import com.mivarex.zhongzijianzhi.activity.MainActivity;
import com.mivarex.zhongzijianzhi.base.BaseFragment;

public class ProjectNoLoginFragment extends BaseFragment {
    TextView loginView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_project_login;
    }

    @Override
    protected void initView(View v) {
        loginView = (TextView) v.findViewById(R.id.login);
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                // The fragment's own startActivityForResult is used, so the result is routed back
                // through this fragment.
                startActivityForResult(intent, MainActivity.loginRequestCode);
            }
        });
    }

    @Override
    protected void initData() {

    }
}
