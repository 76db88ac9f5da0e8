/*
 * Shows a fixed title and fills one text view with the app's version name, which AppUtil reads for
 * this context.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.util.AppUtil;

/**
 * Shows the app's name and the installed version.
 */
public class AboutActivity extends BaseActivity {

    private TextView versionText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "关于我们";
    }

    @Override
    protected void initViews() {
        bindBackButton();
        versionText = (TextView) findViewById(R.id.version);
    }

    @Override
    protected void initData() {
        // Relies on versionText having been found in initViews; the text is the word 版本, a space,
        // then the version name.
        versionText.setText(String.format("版本 %s", AppUtil.getVersionName(context)));
    }

    @Override
    protected void initListeners() {

    }
}
