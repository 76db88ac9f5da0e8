/*
 * A base for content fragments, built the same way as the dialog base. newInstance creates a
 * subclass by class name, with optional arguments and callback. onCreateView inflates the subclass
 * layout and calls initView, and onActivityCreated calls initData once the host activity has been
 * created.
 */
package com.mivarex.zhongzijianzhi.base;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivarex.zhongzijianzhi.callback.Callback;
import com.mivarex.zhongzijianzhi.helper.LogUtil;

public abstract class BaseFragment extends Fragment {

    /**
     * The shorter overloads pass null for the arguments and the callback, ending in the
     * four-argument form.
     */
    public static BaseFragment newInstance(Context context, Class<? extends Fragment> fragmentClass) {
        return newInstance(context, fragmentClass, null);
    }

    public static BaseFragment newInstance(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        return newInstance(context, fragmentClass, args, null);
    }

    public static BaseFragment newInstance(Context context, Class<? extends Fragment> fragmentClass, Bundle args, Callback callback) {
        // The cast needs fragmentClass to extend BaseFragment. The callback lives only in this
        // field, not in args.
        BaseFragment fragment = (BaseFragment) instantiate(context, fragmentClass != null ? fragmentClass.getName() : null, args);
        fragment.callback = callback;
        return fragment;
    }

    protected Callback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View layout = inflater.inflate(getLayoutId(), container, false);

        initView(layout);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();
    }

    /**
     * Returns null when the fragment is detached or hosted by another activity type.
     */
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

    /**
     * The context the fragment is attached to; null while it is not attached.
     */
    protected Context getAttachedContext() {
        return getContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs each resume with the concrete class name, tagged LIFE.
        LogUtil.info("LIFE" + getClass().getName());
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View layout);

    protected abstract void initData();

}
