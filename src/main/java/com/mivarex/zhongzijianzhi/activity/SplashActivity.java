package com.mivarex.zhongzijianzhi.activity;

import android.content.Intent;
import android.os.Handler;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;

/**
 * 闪屏页
 */
public class SplashActivity extends BaseActivity {
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash_layout;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // The main page opens after a fixed delay of 1000 ms. finish() removes the splash from the
        // back stack. Leaving the splash before then drops the pending jump in onDestroy.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 跳到主页
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
