/*
 * Shows a work calendar as one swipeable page per month. loadCalendar fetches a JSON array of
 * dated entries and groups them by month, in order of first appearance. Within each month, entries
 * sit in a map keyed by their full date. buildFragments then creates one CalendarFragment per
 * month in that same order. The months list is the shared index: the pager, the page-change
 * listener that sets the title, and the month picker all use the same position into it.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.callback.Callback;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.fragment.MonthSelectFragment;
import com.mivarex.zhongzijianzhi.fragment.project.CalendarFragment;
import com.mivarex.zhongzijianzhi.model.rep.CalendarDetail;
import com.mivarex.zhongzijianzhi.model.rep.ProjectResponse;
import com.mivarex.zhongzijianzhi.model.req.ProjectCalendarRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 日历界面
 */
public class ProjectCalendarActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_project_calendar;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    private ViewPager viewPager;
    private List<Fragment> fragments;


    @Override
    protected void initViews() {
        bindBackButton();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    ProjectResponse response;
    /**
     * Month keys in first-seen order. Position i here is page i in the pager and entry i offered
     * by the month picker.
     */
    private ArrayList<String> months = new ArrayList<>();
    /**
     * Maps each month key to a map from each entry's full date string to its parsed
     * CalendarDetail.
     */
    private Map<String, Map<String, CalendarDetail>> monthDetails = new HashMap<>();

    @Override
    protected void initData() {
        response = (ProjectResponse) getIntent().getSerializableExtra("data");
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The title follows the pager through months, which holds exactly one entry per
                // fragment.
                titleView.setText(months.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The picker is given this same months list, so the Integer it returns is a position that
        // is valid for both months and the pager.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("data", months);
                bundle.putString("title", "选择月份");
                showMonthPicker(bundle, new Callback<Integer>() {
                    @Override
                    public void onResult(Integer result) {
                        titleView.setText(months.get(result));
                        viewPager.setCurrentItem(result);
                    }
                }, "calendar");
            }
        });
    }

    @Override
    protected void initListeners() {
        //请求网络，获取日历
        loadCalendar();
    }

    @Override
    protected String getTitleText() {
        // The title starts empty. buildFragments fills it with the first month once the calendar
        // loads.
        return "";
    }

    //获取工作日历
    private void loadCalendar() {
        ProjectCalendarRequest request = new ProjectCalendarRequest();
        // The callback fills months and monthDetails from the response and then builds the pages.
        // Failures are ignored, which leaves the pager without an adapter.
        NetClient.getInstance().sendRequest(context, "activityworkcalendar", new Object(), new NetClient.NetCallback() {
            @Override
            public void onSuccess(int status, String body) {
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONArray array = new JSONArray(body);
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // Each date needs at least seven characters, and its first seven
                                // become the month key. For a date written as yyyy-MM-dd, the key
                                // is its yyyy-MM part, so all entries of one month share a key.
                                String month = array.getJSONObject(i).optString("date").substring(0, 7);
                                if (!months.contains(month)) {
                                    months.add(month);
                                }
                                // The month's map is reused when present, otherwise created and
                                // registered, so every entry of one month lands in one map.
                                Map<String, CalendarDetail> details;
                                if (monthDetails.containsKey(month)) {
                                    details = monthDetails.get(month);
                                } else {
                                    details = new HashMap<>();
                                    monthDetails.put(month, details);
                                }
                                // The map is keyed by the full date, so a later entry with the
                                // same date replaces the earlier one.
                                details.put(array.getJSONObject(i).optString("date"), JsonUtils.fromJson(array.getJSONObject(i), CalendarDetail.class));
                            }
                            //加载各个月份
                            buildFragments();
                        }
                    } catch (JSONException e) {
                        // A malformed array stops parsing here. Pages are built only when the
                        // whole loop completes.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int status, String err) {

            }
        });
    }

    /**
     * One fragment is built per month, in months order, each receiving its month as the "month"
     * argument and its date map through setDetails. With no months the pager gets zero pages and
     * the title is left unchanged.
     */
    private void buildFragments() {
        fragments = new ArrayList<>();
        for (int i = 0; i < months.size(); i++) {
            CalendarFragment fragment = new CalendarFragment();
            Bundle bundle = new Bundle();
            bundle.putString("month", months.get(i));
            fragment.setArguments(bundle);
            fragment.setDetails(monthDetails.get(months.get(i)));
            fragments.add(fragment);
        }
        if (!months.isEmpty()) {
            titleView.setText(months.get(0));
        }
        viewPager.setAdapter(new CalendarPagerAdapter(getSupportFragmentManager()));
    }


    /**
     * Pages come straight from fragments, and a null list counts as zero pages.
     */
    class CalendarPagerAdapter extends FragmentPagerAdapter {

        public CalendarPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }
    }

    /**
     * commitAllowingStateLoss lets the picker be added even after the activity's state has been
     * saved. In that case the addition is not part of the saved state.
     */
    private void showMonthPicker(Bundle bundle, Callback<Integer> callback, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(MonthSelectFragment.newInstance(context, MonthSelectFragment.class, bundle, callback), tag);
        transaction.commitAllowingStateLoss();
    }
}
