/*
 * Hosts the recruitment tab: a ViewPager with one RecruitDetailFragment page per tag in the "data"
 * argument's tagList, under a TabPageIndicator showing tag names. The "index" argument picks the
 * first page, and selectPage switches pages later.
 */
package com.mivarex.zhongzijianzhi.fragment.recruit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseFragment;
import com.mivarex.zhongzijianzhi.model.rep.RecruitmentDetail;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 首页 - 招聘
 */

public class TabRecruitFragment extends BaseFragment {

    TextView titleView;
    ViewPager viewPager;

    /**
     * Source of the tag list that drives the page count, titles and page contents.
     */
    RecruitmentDetail detail;

    TabPageIndicator indicator;
    private int index;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_job;
    }

    @Override
    protected void initView(View viewRoot) {
        titleView = (TextView) viewRoot.findViewById(R.id.tv_title);
        titleView.setText("招聘");

        viewPager = (ViewPager) viewRoot.findViewById(R.id.pager);
        indicator = (TabPageIndicator) viewRoot.findViewById(R.id.indicator);
    }

    @Override
    protected void initData() {
        // Arguments are read without a null check, so this fragment must be created with
        // arguments.
        detail = (RecruitmentDetail) getArguments().getSerializable("data");
        index = getArguments().getInt("index", 0);

        // Without tags no adapter is set, and selectPage then does nothing.
        if (detail != null && detail.tagList != null) {
            TabPagerAdapter adapter = new TabPagerAdapter(getBaseActivity().getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            indicator.setViewPager(viewPager);
            indicator.setCurrentItem(index);
        }
    }

    public void selectPage(int index){
        // Ignores the call until the pager has an adapter and the index is below its page count;
        // for example, with 3 tags index 3 is ignored.
        if (viewPager != null && viewPager.getAdapter() != null && index < viewPager.getAdapter().getCount()) {
            // Going through the indicator moves the pager and the tab highlight together.
            indicator.setCurrentItem(index);
        }
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its own tag under "data", which RecruitDetailFragment reads to filter
            // and load its list.
            RecruitDetailFragment detailFragment = new RecruitDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", detail.tagList.get(position));
            detailFragment.setArguments(bundle);
            return detailFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return detail.tagList.get(position).name;
        }

        @Override
        public int getCount() {
            return detail.tagList != null ? detail.tagList.size() : 0;
        }
    }
}
