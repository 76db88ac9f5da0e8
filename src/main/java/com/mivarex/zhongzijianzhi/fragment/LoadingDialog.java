package com.mivarex.zhongzijianzhi.fragment;

import android.view.View;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseDialogFragment;

/**
 * Spinner shown while a request runs; the caller adds it and dismisses it with
 * dismissAllowingStateLoss when the request ends, so the user cannot cancel it.
 */
public class LoadingDialog extends BaseDialogFragment {

    public static LoadingDialog newInstance() {
        return new LoadingDialog();
    }

    @Override
    protected boolean isDialogCancelable() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_loading_dialog;
    }

    @Override
    protected void initView(View layout) {
        // Taps outside do not close it either, so only the caller's dismissal ends it.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initData() {

    }
}
