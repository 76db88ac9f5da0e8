/*
 * Runs a full-screen dialog where the user picks a time of day on three linked wheels for period,
 * hour and minute, bounded by a start and end time taken from the arguments. initData must run its
 * four steps in order. loadTimeRange sets the bounds, and buildTimeItems turns them into a tree of
 * TimeItem nodes (period, then hours, then minutes) stored in periods. setupWheelAdapters points
 * each wheel at the first branch, and bindWheelListeners reloads the child wheels whenever a
 * parent wheel stops scrolling. Confirm copies the three selected values onto the current moment
 * and hands the formatted result to the callback.
 */
package com.mivarex.zhongzijianzhi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseDialogFragment;
import com.mivarex.zhongzijianzhi.callback.Callback;
import com.mivarex.zhongzijianzhi.util.DateUtils;
import com.widget.spinnerwheel.AbstractWheel;
import com.widget.spinnerwheel.WheelVerticalView;
import com.widget.spinnerwheel.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.Calendar;

public class TimeSelectorFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * One wheel entry. value holds Calendar.AM or Calendar.PM for a period, or else the hour or
     * minute number. children lists the entries the next wheel shows once this one is selected.
     * isPeriod makes the adapter show label instead of the padded number.
     */
    class TimeItem {
        public int value;
        public String label;
        public ArrayList<TimeItem> children;
        public boolean isPeriod;
    }

    private WheelVerticalView noonWheel, hourWheel, minuteWheel;
    private WheelAdapter noonAdapter, minuteAdapter, hourAdapter;

    private final int visibleItems = 5;
    /**
     * Root of the tree, filled by buildTimeItems with two periods when the start is in the morning
     * and one otherwise. It is only appended to and never cleared.
     */
    private ArrayList<TimeItem> periods = new ArrayList<>();

    /**
     * Both bounds default to the current moment and keep it when no arguments are set.
     */
    private Calendar startTime = Calendar.getInstance();
    private Calendar endTime = Calendar.getInstance();

    @Override
    public boolean isCancelable() {
        return super.isCancelable();
    }

    @Override
    protected boolean isDialogCancelable() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_time;
    }

    @Override
    protected void initView(View v) {
        noonWheel = (WheelVerticalView) v.findViewById(R.id.noon);
        hourWheel = (WheelVerticalView) v.findViewById(R.id.hour);
        minuteWheel = (WheelVerticalView) v.findViewById(R.id.minute);

        v.findViewById(R.id.cancel).setOnClickListener(this);
        v.findViewById(R.id.confrim).setOnClickListener(this);

        noonWheel.setVisibleItems(visibleItems);
        hourWheel.setVisibleItems(visibleItems);
        minuteWheel.setVisibleItems(visibleItems);
    }

    @Override
    protected void initData() {
        loadTimeRange();
        buildTimeItems();
        setupWheelAdapters();
        bindWheelListeners();
    }

    private void loadTimeRange() {
        Bundle args = getArguments();
        if (args != null) {
            startTime.setTimeInMillis(args.getLong("startTime"));
            endTime.setTimeInMillis(args.getLong("endTime"));
        }
    }

    private void buildTimeItems() {
        // Calendar.HOUR runs from 0 to 11 within the period that AM_PM gives; for example, 14:25
        // gives PM, hour 2, minute 25.
        int startNoon = startTime.get(Calendar.AM_PM);
        int startHour = startTime.get(Calendar.HOUR);
        int startMinute = startTime.get(Calendar.MINUTE);

        // When both bounds share the same 12-hour value, as they do when no arguments are set, the
        // end hour becomes 12; for example, start and end both at 9:40 AM give startHour 9 and
        // endHour 12.
        int endHour = endTime.get(Calendar.HOUR) == startHour ? 12 : endTime.get(Calendar.HOUR);
        int endMinute = endTime.get(Calendar.MINUTE);

        // A morning start yields an AM period from startHour through 12, followed by a PM period
        // from 1 through endHour. An afternoon start yields only a PM period from startHour
        // through endHour.
        if (startNoon == Calendar.AM) {
            // 上午时段:当前时间-12:00
            TimeItem amPeriod = new TimeItem();
            amPeriod.value = Calendar.AM;
            amPeriod.label = "上午";
            amPeriod.isPeriod = true;
            amPeriod.children = new ArrayList<>();

            // 小时
            for (int h = startHour; h <= 12; h++) {
                TimeItem hourItem = new TimeItem();
                hourItem.value = h;
                hourItem.label = "时";
                hourItem.children = new ArrayList<>();

                // 分钟
                if (h == startHour) {
                    for (int m = startMinute; m <= 59; m++) {
                        TimeItem minuteItem = new TimeItem();
                        minuteItem.value = m;
                        minuteItem.label = "分";
                        hourItem.children.add(minuteItem);
                    }
                } else {
                    for (int m = 0; m <= 59; m++) {
                        TimeItem minuteItem = new TimeItem();
                        minuteItem.value = m;
                        minuteItem.label = "分";
                        hourItem.children.add(minuteItem);
                    }
                }
                amPeriod.children.add(hourItem);
            }


            periods.add(amPeriod);

            TimeItem pmPeriod = new TimeItem();
            pmPeriod.value = Calendar.PM;
            pmPeriod.label = "下午";
            pmPeriod.isPeriod = true;
            pmPeriod.children = new ArrayList<>();

            // 小时
            for (int h = 1; h <= endHour; h++) {
                TimeItem hourItem = new TimeItem();
                hourItem.value = h;
                hourItem.label = "时";
                hourItem.children = new ArrayList<>();

                // 分钟
                if (h == endHour) {
                    TimeItem minuteItem = new TimeItem();
                    minuteItem.value = 0;
                    minuteItem.label = "分";
                    hourItem.children.add(minuteItem);
                } else {
                    for (int m = 0; m <= 59; m++) {
                        TimeItem minuteItem = new TimeItem();
                        minuteItem.value = m;
                        minuteItem.label = "分";
                        hourItem.children.add(minuteItem);
                    }
                }
                pmPeriod.children.add(hourItem);
            }

            periods.add(pmPeriod);
        } else {
            // 下午时段: 当前时间-结束时间
            TimeItem pmPeriod = new TimeItem();
            // This period value is passed to Calendar.AM_PM on confirm.
            pmPeriod.value = Calendar.PM;
            pmPeriod.label = "下午";
            pmPeriod.isPeriod = true;
            pmPeriod.children = new ArrayList<>();

            // With a start of 3:20 PM and endHour 12 this gives hours 3 to 12: hour 3 offers
            // minutes 20 to 59, hour 12 only minute 0, and the rest 0 to 59.
            for (int h = startHour; h <= endHour; h++) {
                TimeItem hourItem = new TimeItem();
                hourItem.value = h;
                hourItem.label = "时";
                hourItem.children = new ArrayList<>();
                // startHour is tested before endHour, and the two cannot coincide here, because a
                // shared value was replaced by 12 above and Calendar.HOUR never returns 12.
                if (h == startHour) {
                    for (int m = startMinute; m <= 59; m++) {
                        TimeItem minuteItem = new TimeItem();
                        minuteItem.value = m;
                        minuteItem.label = "分";
                        hourItem.children.add(minuteItem);
                    }
                } else if (h == endHour) {
                    TimeItem minuteItem = new TimeItem();
                    minuteItem.value = 0;
                    minuteItem.label = "分";
                    hourItem.children.add(minuteItem);
                } else {
                    for (int m = 0; m <= 59; m++) {
                        TimeItem minuteItem = new TimeItem();
                        minuteItem.value = m;
                        minuteItem.label = "分";
                        hourItem.children.add(minuteItem);
                    }
                }

                pmPeriod.children.add(hourItem);
            }

            periods.add(pmPeriod);
        }
    }

    /**
     * Must run after buildTimeItems. Each wheel starts on the first period and that period's first
     * hour, which matches the wheels' initial index 0. hourAdapter and minuteAdapter are reused
     * later, and only their lists are swapped.
     */
    private void setupWheelAdapters() {
        noonAdapter = new WheelAdapter(getBaseApplication(), periods);
        noonWheel.setViewAdapter(noonAdapter);
        hourAdapter = new WheelAdapter(getBaseApplication(), periods.get(0).children);
        hourWheel.setViewAdapter(hourAdapter);
        minuteAdapter = new WheelAdapter(getBaseApplication(), periods.get(0).children.get(0).children);
        minuteWheel.setViewAdapter(minuteAdapter);
    }

    private void bindWheelListeners() {
        noonWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // The hour index is kept across the period change but clamped to the new list's
                // last index; for example, index 3 (hour 12 in a 9-to-12 AM list) stays index 3,
                // which is hour 4 in a PM list starting at 1.
                int currentHourIndex = hourWheel.getCurrentItem();

                ArrayList<TimeItem> hourItems = periods.get(noonWheel.getCurrentItem()).children;
                currentHourIndex = currentHourIndex > (hourItems.size() - 1) ? hourItems.size() - 1 : currentHourIndex;

                hourAdapter.setItems(hourItems);
                hourWheel.setViewAdapter(hourAdapter);
                hourWheel.setCurrentItem(currentHourIndex);

                int currentMinuteIndex = minuteWheel.getCurrentItem();
                // Minutes are reloaded from the hour at the clamped index and clamped the same
                // way, so the minute wheel always matches the chosen hour.
                ArrayList<TimeItem> minuteItems = hourItems.get(currentHourIndex).children;
                currentMinuteIndex = currentMinuteIndex > (minuteItems.size() - 1) ? minuteItems.size() - 1 : currentMinuteIndex;

                minuteAdapter.setItems(minuteItems);
                minuteWheel.setViewAdapter(minuteAdapter);
                minuteWheel.setCurrentItem(currentMinuteIndex);
            }
        });

        hourWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                int currentMinuteIndex = minuteWheel.getCurrentItem();
                ArrayList<TimeItem> minuteItems = periods.get(noonWheel.getCurrentItem()).children.get(hourWheel.getCurrentItem()).children;


                // Clamping keeps the index inside a shorter list; for example, at 10:30 (index
                // 30), moving to hour 9, whose list runs 40 to 59 (20 entries), gives index 19,
                // shown as 59.
                currentMinuteIndex = currentMinuteIndex > (minuteItems.size() - 1) ? minuteItems.size() - 1 : currentMinuteIndex;

                minuteAdapter.setItems(minuteItems);
                minuteWheel.setViewAdapter(minuteAdapter);
                minuteWheel.setCurrentItem(currentMinuteIndex);
            }
        });

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            dismissDialog();
        } else if (v.getId() == R.id.confrim) {
            // Starts from the current moment, so the date, seconds and milliseconds come from now
            // and only the period, hour and minute come from the wheels.
            Calendar result = Calendar.getInstance();
            result.set(Calendar.AM_PM, noonAdapter.getItem(noonWheel.getCurrentItem()).value);
            result.set(Calendar.HOUR, hourAdapter.getItem(hourWheel.getCurrentItem()).value);
            // Each value is read through the adapter at the wheel's current index, so it is the
            // entry's value rather than the index; for example, index 19 of a 40-to-59 list sets
            // minute 59.
            result.set(Calendar.MINUTE, minuteAdapter.getItem(minuteWheel.getCurrentItem()).value);

            dismissDialog();
            if (callback != null) {
                callback.onResult(DateUtils.formatMillis(result.getTimeInMillis()));
            }

        }
    }

    public static BaseDialogFragment showTimeSelector(Context context, Callback callback) {
        // Passes no Bundle, so loadTimeRange keeps both times at now.
        return newInstance(context, TimeSelectorFragment.class, null, callback);
    }


    /**
     * Supplies wheel text from a TimeItem list that setItems can swap out, inflating
     * item_spinner_wheel_layout and writing into its value view.
     */
    private class WheelAdapter extends com.widget.spinnerwheel.AbstractWheelTextAdapter {

        ArrayList<TimeItem> items;

        protected WheelAdapter(Context context, ArrayList<TimeItem> items) {
            super(context, R.layout.item_spinner_wheel_layout, R.id.value);
            this.items = items;
        }

        // Text shown for the item at the given index: the period label, or a two-digit number
        @Override
        protected CharSequence getItemText(int index) {
            TimeItem item = getItem(index);
            // Numbers below 10 get a leading zero, so 5 becomes "05" and 12 stays "12". Hour and
            // minute entries never set isPeriod, so their label is never shown.
            return item.isPeriod ? item.label : ((item.value > 9 ? "" + item.value : "0" + item.value));
        }

        public TimeItem getItem(int index) {
            return items.get(index);
        }

        public void setItems(ArrayList<TimeItem> items) {
            // The list is kept by reference, so the wheel reads the tree's own children list
            // directly.
            this.items = items;
            notifyDataChangedEvent();
        }

        // Number of items in the wheel
        @Override
        public int getItemsCount() {
            return items != null ? items.size() : 0;
        }
    }
}
