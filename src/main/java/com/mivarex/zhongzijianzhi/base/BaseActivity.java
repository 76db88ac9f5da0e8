/*
 * A template for portrait screens with no window title. onCreate inflates the subclass layout and
 * can put a shared title bar on top of it. It then sets the content and calls initViews, initData
 * and initListeners, in that order. Subclasses supply the layout, the title text and whether a bar
 * is wanted; the bar's views are exposed as protected fields.
 */
package com.mivarex.zhongzijianzhi.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.zhy.autolayout.AutoLayoutActivity;

public abstract class BaseActivity extends AutoLayoutActivity {

    /**
     * titleView, leftButton, rightButton and rightTextView stay null when hasTitleBar returns
     * false.
     */
    protected TextView titleView;

    protected ImageView leftButton;
    protected ImageView rightButton;
    protected TextView rightTextView;
    protected Context context;
    private View titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.context = this;

        // The layout is inflated without a parent so the title bar can be inserted before it is
        // shown. Its root must be a ViewGroup for the cast below, and the LinearLayout params
        // there assume a LinearLayout root.
        View layout = getLayoutInflater().inflate(getLayoutId(), null);

        if (hasTitleBar()) {
        // add title
        titleBar = LayoutInflater.from(context).inflate(R.layout.view_titlebar, null);
        leftButton = (ImageView) titleBar.findViewById(R.id.ib_title_left);
        rightButton = (ImageView) titleBar.findViewById(R.id.ib_title_right);
        rightTextView = (TextView) titleBar.findViewById(R.id.tv_title_right);

        // The bar is added at index 0 of the root, so it sits above all subclass content.
        titleView = (TextView) titleBar.findViewById(R.id.tv_title);
            titleView.setText(getTitleText());



            ((ViewGroup) layout).addView(titleBar, 0, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        layout.setBackgroundColor(getResources().getColor(R.color.color_global_bg));
        setContentView(layout);

        // These run after setContentView, so findViewById in subclasses finds the inflated views.
        initViews();
        initData();
        initListeners();
    }


    /**
     * Shows the left title button and makes it close the screen. It does nothing when the screen
     * has no title bar.
     */
    protected void bindBackButton() {

        if (leftButton != null) {

            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }



    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();

    protected abstract boolean hasTitleBar();

    protected abstract String getTitleText();
}
