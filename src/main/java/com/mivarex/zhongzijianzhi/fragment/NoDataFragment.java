/*
 * Shows an empty-state panel with an optional image, tip text and button inside a host container.
 * showNoData packs the image id, tip and button text into a Bundle under the three static keys,
 * sets the callback on the new instance and replaces the container's content under a tag. When
 * shown, initView binds the three views, and initData reads the Bundle back and applies each value
 * only when it is present. A button press reports a null result to the callback.
 */
package com.mivarex.zhongzijianzhi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseFragment;
import com.mivarex.zhongzijianzhi.callback.Callback;

public class NoDataFragment extends BaseFragment implements View.OnClickListener {

    /**
     * showNoData writes the arguments under these keys and initData reads them back, so both sides
     * must use the same key values.
     */
    public static String imageIdKey = "key_img_id";
    public static String tipKey = "key_tip";
    public static String btnTextKey = "key_btn_str";

    ImageView imageView;
    TextView titleView;
    TextView buttonView;

    int imageResId;
    String tipText;
    String btnText;

    @Override
    protected int getLayoutId() {
        return R.layout.view_nodata;
    }

    @Override
    protected void initView(View v) {
        imageView = (ImageView) v.findViewById(R.id.img);
        titleView = (TextView) v.findViewById(R.id.title);
        buttonView = (TextView) v.findViewById(R.id.btn);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            // A missing key yields 0, so imageResId stays at 0 and no background is set below.
            imageResId = bundle.getInt(imageIdKey);
            tipText = bundle.getString(tipKey);
            btnText = bundle.getString(btnTextKey);
        }
        // Only positive ids are applied; 0 keeps whatever image the layout already has.
        if (imageResId > 0)
            imageView.setBackgroundResource(imageResId);

        if (!TextUtils.isEmpty(tipText)) {
            titleView.setText(tipText);
        }

        // The button appears only when it has text; null or "" hides it with GONE, so it takes up
        // no space.
        if (!TextUtils.isEmpty(btnText)) {
            buttonView.setVisibility(View.VISIBLE);
            buttonView.setText(btnText);
        } else {
            buttonView.setVisibility(View.GONE);
        }
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }


    public static void showNoData(FragmentActivity context, String tag, int containerId, String tip, String btnText, int imgId, Callback callback) {

        Bundle bundle = new Bundle();
        bundle.putString(btnTextKey, btnText);
        bundle.putString(NoDataFragment.tipKey, tip);
        bundle.putInt(NoDataFragment.imageIdKey, imgId);

        NoDataFragment f = new NoDataFragment();
        f.setArguments(bundle);
        f.callback = callback;

        FragmentManager fm = context.getSupportFragmentManager();
        Fragment old = fm.findFragmentByTag(tag);
        // If a fragment is already added under the same tag, it stays in place and the newly built
        // one is dropped, so repeated calls show a single panel.
        if (old != null && old.isAdded())
            return;
        try {
            if (!context.isFinishing()) {
                if (f != null) {
                    FragmentTransaction mTransaction = fm.beginTransaction();
                    mTransaction.replace(containerId, f, tag);
                    // commitAllowingStateLoss lets the replace go through even after the activity
                    // has saved its state.
                    mTransaction.commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {

        }

    }
}
