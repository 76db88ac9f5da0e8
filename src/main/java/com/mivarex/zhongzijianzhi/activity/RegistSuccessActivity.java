/*
 * Confirmation screen shown after registration, with two actions. Editing the profile opens
 * EditInfoActivity and closes this screen, so Back does not return here. Sharing goes through
 * ShareHelper, with this activity as the context. The screen loads no data, so initData and
 * initListeners are empty.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.content.Intent;
import android.view.View;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.helper.ShareHelper;

public class RegistSuccessActivity extends BaseActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_regist_success_layout;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        bindBackButton();
        findViewById(R.id.edit_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditInfoActivity.class);
                startActivity(intent);
                // Finishing right after starting the edit screen removes this screen from the back
                // stack.
                finish();
            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.share(RegistSuccessActivity.this);
            }
        });
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void initListeners() {

    }

    @Override
    protected String getTitleText() {
        return "注册成功";
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

}
