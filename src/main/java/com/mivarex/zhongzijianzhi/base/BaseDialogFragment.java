/*
 * A base for dialog fragments. newInstance builds a subclass by class name with an arguments
 * bundle and attaches a result callback. onCreate applies a style with no title and the subclass's
 * cancel rule. onCreateView inflates the layout on a transparent window and calls initView, and
 * onActivityCreated calls initData once the host activity exists.
 */
package com.mivarex.zhongzijianzhi.base;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.callback.Callback;
import com.mivarex.zhongzijianzhi.helper.LogUtil;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Fragment.instantiate creates fragmentClass with args, and the cast needs that class to
     * extend BaseDialogFragment. The callback is kept only in a field, so a fragment the system
     * rebuilds from its arguments comes back with a null callback.
     */
    public static BaseDialogFragment newInstance(Context context, Class<? extends Fragment> fragmentClass, Bundle args, Callback callback) {
        BaseDialogFragment fragment = (BaseDialogFragment) instantiate(context, fragmentClass != null ? fragmentClass.getName() : null, args);
        fragment.callback = callback;
        return fragment;
    }

    protected Callback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle must be called before the dialog is created, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.loading_style);
        setCancelable(isDialogCancelable());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View layout = inflater.inflate(getLayoutId(), container, false);
        // Clears the window background so only the inflated layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initView(layout);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();
    }

    protected BaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            return (BaseActivity) activity;
        }
        return null;
    }

    protected Application getBaseApplication() {
        return getBaseActivity().getApplication();
    }

    public void dismissDialog() {
        // Allowing state loss lets this run after the host has saved its state without throwing.
        dismissAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.info("LIFE" + getClass().getName());
    }

    protected abstract boolean isDialogCancelable();

    protected abstract int getLayoutId();

    protected abstract void initView(View layout);

    protected abstract void initData();
}
