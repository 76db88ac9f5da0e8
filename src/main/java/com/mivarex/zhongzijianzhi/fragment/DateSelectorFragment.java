/*
 * Full-screen dialog for picking one day between a start bound and an end bound, using three
 * linked wheels for year, month and day. initData reads the bounds from the arguments, or defaults
 * to tomorrow through one year from today. It then builds a year→month→day tree of DateItem nodes
 * covering exactly that range and binds one adapter per wheel to one level of the tree. Scroll
 * listeners swap the month and day adapters' lists whenever a higher wheel settles, so each wheel
 * position indexes the list its adapter holds. Confirm turns the three selected values into a
 * Calendar and passes the formatted date to the callback.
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
import com.widget.spinnerwheel.AbstractWheelTextAdapter;
import com.widget.spinnerwheel.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateSelectorFragment extends BaseDialogFragment implements View.OnClickListener {

    private WheelVerticalView yearWheel;
    private WheelVerticalView monthWheel;
    private WheelVerticalView dayWheel;

    private DateWheelAdapter yearAdapter;
    private DateWheelAdapter monthAdapter;
    private DateWheelAdapter dayAdapter;

    /**
     * Number of rows each wheel shows at once; initView applies it to all three wheels.
     */
    private final int visibleCount = 5;
    /**
     * Root of the selectable tree: one node per year from the start year to the end year, each
     * holding its months, each month holding its days.
     */
    private ArrayList<DateItem> years = new ArrayList<>();

    /**
     * startCalendar and endCalendar are the inclusive bounds of the tree; todayCalendar is only
     * read, for the defaults and for the initially selected position.
     */
    Calendar startCalendar = Calendar.getInstance(), endCalendar = Calendar
            .getInstance(), todayCalendar = Calendar.getInstance();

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
        // setStyle has to run here, before the dialog is created, so that the fullscreen no-title
        // theme takes effect.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dialog_select_date;
    }

    @Override
    protected void initView(View root) {
        yearWheel = root.findViewById(R.id.year);
        monthWheel = root.findViewById(R.id.month);
        dayWheel = root.findViewById(R.id.day);
        root.findViewById(R.id.cancel).setOnClickListener(this);
        root.findViewById(R.id.confrim).setOnClickListener(this);

        dayWheel.setVisibleItems(visibleCount);
        yearWheel.setVisibleItems(visibleCount);
        monthWheel.setVisibleItems(visibleCount);
    }

    @Override
    protected void initData() {

        // The order matters: the tree needs the bounds, the wheels need the tree, and the
        // listeners use the month and day adapters created in setupWheels.
        readArguments();

        buildDateTree();

        setupWheels();

        setupWheelListeners();
    }

    private void readArguments() {
        Bundle args = getArguments();
        // Both values are epoch milliseconds, and a missing key reads as 0 from the Bundle. In the
        // default branch both bounds keep the current time except the field set; Calendar is
        // lenient by default, so adding one to the last day of the year rolls into January.
        if (args != null) {
            startCalendar.setTimeInMillis(args.getLong("startTime"));
            endCalendar.setTimeInMillis(args.getLong("endTime"));
        } else {
            //设置默认最小，最大时间
            startCalendar.set(Calendar.DAY_OF_YEAR, todayCalendar.get(Calendar.DAY_OF_YEAR) + 1); //要求开始日期为明天
            endCalendar.set(Calendar.YEAR, todayCalendar.get(Calendar.YEAR) + 1);//截至时间为明年今天
        }
    }

    private void buildDateTree() {
        // Calendar.MONTH is 0-based, so months become 1-based here; every month value in the tree
        // stays 1-based, and onClick subtracts 1 again.
        int startYear = startCalendar.get(Calendar.YEAR);
        int startMonth = startCalendar.get(Calendar.MONTH) + 1;
        int startDay = startCalendar.get(Calendar.DATE);

        int endYear = endCalendar.get(Calendar.YEAR);
        int endMonth = endCalendar.get(Calendar.MONTH) + 1;
        int endDay = endCalendar.get(Calendar.DATE);

        // Example: bounds of 15 March and 10 May in one year give months 3, 4 and 5, with days
        // 15–31, 1–30 and 1–10; a year strictly between the bounds gets all twelve full months.
        for (int year = startYear; year <= endYear; year++) {
            DateItem yearItem = new DateItem();
            yearItem.value = year;
            yearItem.label = "年";
            yearItem.children = new ArrayList<>();

            // This branch is tested first, so when start and end fall in the same year it also
            // stops at endMonth and endDay.
            if (year == startYear) {
                for (int month = startMonth; month <= (year == endYear ? endMonth : 12); month++) {
                    DateItem monthItem = new DateItem();
                    monthItem.value = month;
                    monthItem.label = "月";
                    monthItem.children = new ArrayList<>();

                    // Only the first month of the range starts at startDay; later months start at
                    // 1.
                    if (month == startMonth) {
                        // The upper bound is endDay only when this month is also the end month of
                        // the end year; otherwise it is the month's full length.
                        for (int day = startDay; day <= (year == endYear && month == endMonth ? endDay : getDaysInMonth(year, month)); day++) {
                            // Day nodes are leaves; their children list is never assigned and
                            // stays null.
                            DateItem dayItem = new DateItem();
                            dayItem.value = day;
                            dayItem.label = "日";
                            monthItem.children.add(dayItem);
                        }
                    }else{
                        for (int day = 1; day <= (year == endYear && month == endMonth ? endDay : getDaysInMonth(year, month)); day++) {
                            DateItem dayItem = new DateItem();
                            dayItem.value = day;
                            dayItem.label = "日";
                            monthItem.children.add(dayItem);
                        }
                    }

                    yearItem.children.add(monthItem);
                }
            } else if(year == endYear) {
                for (int month = 1; month <= endMonth; month++) {
                    DateItem monthItem = new DateItem();
                    monthItem.value = month;
                    monthItem.label = "月";
                    monthItem.children = new ArrayList<>();

                    // The end month stops at endDay; earlier months of the end year run to their
                    // full length.
                    if (month == endMonth) {
                        for (int day = 1; day <= endDay; day++) {
                            DateItem dayItem = new DateItem();
                            dayItem.value = day;
                            dayItem.label = "日";
                            monthItem.children.add(dayItem);
                        }
                    }else{
                        for (int day = 1; day <= getDaysInMonth(year, month); day++) {
                            DateItem dayItem = new DateItem();
                            dayItem.value = day;
                            dayItem.label = "日";
                            monthItem.children.add(dayItem);
                        }
                    }

                    yearItem.children.add(monthItem);
                }
            }else{
                for (int month = 1; month <= 12; month++) {
                    DateItem monthItem = new DateItem();
                    monthItem.value = month;
                    monthItem.label = "月";
                    monthItem.children = new ArrayList<>();

                    for (int day = 1; day <= getDaysInMonth(year, month); day++) {
                        DateItem dayItem = new DateItem();
                        dayItem.value = day;
                        dayItem.label = "日";
                        monthItem.children.add(dayItem);
                    }

                    yearItem.children.add(monthItem);
                }
            }


            years.add(yearItem);
        }
    }

    /**
     * Selects today's year, month and day where they exist in the tree, with indexOfValue falling
     * back to position 0. With the default bounds and tomorrow in the same month, today's day is
     * missing from the start month's list, so the day wheel opens on its first entry, tomorrow.
     */
    private void setupWheels() {
        //set adapter for year
        yearAdapter = new DateWheelAdapter(getBaseApplication(), years, "年");
        yearWheel.setViewAdapter(yearAdapter);

        // set index for year
        int yearIndex = indexOfValue(years, todayCalendar.get(Calendar.YEAR));
        yearWheel.setCurrentItem(yearIndex);

        //set adapter for month
        monthAdapter = new DateWheelAdapter(getBaseApplication(), years.get(yearIndex).children, "月");
        monthWheel.setViewAdapter(monthAdapter);

        // set index for month
        int monthIndex = indexOfValue(years.get(yearIndex).children, todayCalendar.get(Calendar.MONTH) + 1);
        monthWheel.setCurrentItem(monthIndex);

        //set adapter for day
        dayAdapter = new DateWheelAdapter(getBaseApplication(), years.get(yearIndex).children.get(monthIndex).children, "日");
        dayWheel.setViewAdapter(dayAdapter);

        // set index for day
        int dayIndex = indexOfValue(years.get(yearIndex).children.get(monthIndex).children,
                todayCalendar.get(Calendar.DATE));
        dayWheel.setCurrentItem(dayIndex);
    }

    /**
     * Only onScrollingFinished acts; onScrollingStarted is left empty. Changing the year rebuilds the
     * month and day lists, and changing the month rebuilds only the day list.
     */
    private void setupWheelListeners() {
        yearWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // reset month
                int monthIndex = monthWheel.getCurrentItem();
                ArrayList<DateItem> monthItems = years.get(yearWheel.getCurrentItem()).children;
                if (monthIndex > monthItems.size() - 1) monthIndex = monthItems.size() - 1;
                monthAdapter.setItems(monthItems);
                // The adapter is set on the wheel again after its list changes, and the index is
                // applied only afterwards so it refers to the new list.
                monthWheel.setViewAdapter(monthAdapter);
                monthWheel.setCurrentItem(monthIndex);

                // reset day
                int dayIndex = dayWheel.getCurrentItem();
                // Uses the clamped monthIndex, so the day list belongs to the month just applied.
                ArrayList<DateItem> dayItems = monthItems.get(monthIndex).children;
                // Example: index 30 (the 31st of a full month) moves to index 27 when the new
                // month is a full 28-day February.
                if (dayIndex > dayItems.size() - 1) dayIndex = dayItems.size() - 1;
                dayAdapter.setItems(dayItems);
                dayWheel.setViewAdapter(dayAdapter);
                dayWheel.setCurrentItem(dayIndex);
            }
        });


        monthWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // reset day
                int dayIndex = dayWheel.getCurrentItem();
                // The month index can be read straight from the wheel, because the year listener
                // keeps it within the current year's months.
                ArrayList<DateItem> dayItems = years.get(yearWheel.getCurrentItem()).children
                        .get(monthWheel.getCurrentItem()).children;
                if (dayIndex > dayItems.size() - 1) dayIndex = dayItems.size() - 1;
                dayAdapter.setItems(dayItems);
                dayWheel.setViewAdapter(dayAdapter);
                dayWheel.setCurrentItem(dayIndex);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            dismissDialog();
        } else if (v.getId() == R.id.confrim) {
            // Starts from the current time, so the time of day in the result is the moment of
            // confirming; only year, month and day are replaced.
            Calendar choose = Calendar.getInstance();
            choose.set(Calendar.YEAR, yearAdapter.getItem(yearWheel.getCurrentItem()).value);
            // Tree months are 1-based, but Calendar.MONTH is 0-based.
            choose.set(Calendar.MONTH, monthAdapter.getItem(monthWheel.getCurrentItem()).value - 1);
            // All three fields are set before getTimeInMillis recomputes the time, so an
            // intermediate mix such as today's 31st with a shorter month is never resolved on its
            // own.
            choose.set(Calendar.DATE, dayAdapter.getItem(dayWheel.getCurrentItem()).value);

            // The dialog is dismissed before the callback runs.
            dismissDialog();
            if (callback != null) callback.onResult(DateUtils.formatDate(choose.getTimeInMillis()));
        }
    }

    /**
     * 获取某个月有多少天
     */
    public int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // month is 1-based here. Setting the day to 1 together with year and month stops the
        // current day of the month from spilling into the next month before getActualMaximum is
        // read; February of a leap year gives 29.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DATE);
    }

    /**
     * Linear search by value. It returns 0 both when the value is missing and when it sits first,
     * so callers cannot tell the two apart.
     */
    private int indexOfValue(List<DateItem> items, int value) {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).value == value) return i;
        return 0;
    }

    /**
     * Text adapter over one level of the tree; each row shows the node's value followed by the
     * unit label given at construction. The list is held by reference, so setItems just points the
     * adapter at another branch of the tree.
     */
    private class DateWheelAdapter extends AbstractWheelTextAdapter {

        ArrayList<DateItem> items;
        String label = "";

        protected DateWheelAdapter(Context context, ArrayList<DateItem> items, String label) {
            super(context, R.layout.item_spinner_wheel_layout, R.id.value);
            this.items = items;
            this.label = label;
        }

        @Override
        protected CharSequence getItemText(int item) {
            return items.get(item).value + label;
        }

        public DateItem getItem(int position) {
            return items.get(position);
        }


        public void setItems(ArrayList<DateItem> items) {
            this.items = items;
            // The wheel views are then reset by the caller.
            notifyDataChangedEvent();
        }

        @Override
        public int getItemsCount() {
            // A null list shows as an empty wheel.
            return items != null ? items.size() : 0;
        }
    }

    /**
     * One node of the date tree: value is a year, a 1-based month or a day of the month, label is
     * its unit text, and children holds the next level down.
     */
    class DateItem {
        public int value;
        public String label;
        public ArrayList<DateItem> children;

    }

    public static BaseDialogFragment show(Context context, Callback callback) {
        // Passes null as the argument bundle; when getArguments() is null, readArguments uses the
        // tomorrow-to-next-year defaults.
        return newInstance(context, DateSelectorFragment.class, null, callback);
    }
}
