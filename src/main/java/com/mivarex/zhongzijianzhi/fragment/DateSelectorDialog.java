/*
 * Shows a year, month and day wheel picker limited to a start-to-end range, and returns the pick
 * through the callback as a zero-padded year-month-day string. initData reads the range and the
 * opening date from the arguments and builds a nested DateItem tree of every selectable day. It
 * then points three adapters at the current branch of that tree. When a higher wheel stops, scroll
 * listeners swap the month and day lists, keeping the old index where it fits.
 */
package com.mivarex.zhongzijianzhi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseDialogFragment;
import com.mivarex.zhongzijianzhi.callback.Callback;
import com.widget.spinnerwheel.AbstractWheel;
import com.widget.spinnerwheel.WheelVerticalView;
import com.widget.spinnerwheel.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateSelectorDialog extends BaseDialogFragment implements View.OnClickListener {
    private WheelVerticalView yearWheel;
    private WheelVerticalView monthWheel;
    private WheelVerticalView dayWheel;
    /**
     * Each wheel shows five rows at once.
     */
    private final int visibleItems = 5;

    private ArrayList<DateItem> years = new ArrayList<>();
    private WheelAdapter yearAdapter;
    private WheelAdapter monthAdapter;
    private WheelAdapter dayAdapter;
    /**
     * All three start as now; initCalendars replaces or shifts them before the tree is built.
     */
    Calendar startCalendar = Calendar.getInstance();//开始日期
    Calendar endCalendar = Calendar.getInstance();//截止日期
    Calendar currentCalendar = Calendar.getInstance();

    @Override
    protected boolean isDialogCancelable() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dialog_select_date;
    }

    @Override
    protected void initView(View layout) {
        yearWheel = (WheelVerticalView) layout.findViewById(R.id.year);
        monthWheel = (WheelVerticalView) layout.findViewById(R.id.month);
        dayWheel = (WheelVerticalView) layout.findViewById(R.id.day);
        layout.findViewById(R.id.cancel).setOnClickListener(this);
        layout.findViewById(R.id.confrim).setOnClickListener(this);

        dayWheel.setVisibleItems(visibleItems);
        yearWheel.setVisibleItems(visibleItems);
        monthWheel.setVisibleItems(visibleItems);
    }

    @Override
    protected void initData() {
        initCalendars();
        buildYearList();
        initAdapters();
        setWheelListeners();
    }

    /**
     * With arguments, all three times come from the millisecond values that newInstance stored.
     * Without them only the year moves: the range runs from today's month and day three years back
     * to the same month and day three years ahead, and the wheels open on today.
     */
    private void initCalendars() {
        Bundle args = getArguments();
        if (args != null) {
            startCalendar.setTimeInMillis(args.getLong("startTime"));
            endCalendar.setTimeInMillis(args.getLong("endTime"));
            currentCalendar.setTimeInMillis(args.getLong("currentTime"));
        } else {
            startCalendar.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR) - 3);
            endCalendar.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR) + 3);
        }
    }

    /**
     * Builds a year to month to day tree. Only the first year is cut before the start month and
     * day, and only the last year after the end month and day; one year alone is cut at both.
     */
    private void buildYearList() {
        // Calendar.MONTH is zero-based, so one is added to get months 1 to 12, matching
        // getDaysInMonth.
        int startYear = startCalendar.get(Calendar.YEAR);
        int startMonth = startCalendar.get(Calendar.MONTH) + 1;
        int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
        int endYear = endCalendar.get(Calendar.YEAR);
        int endMonth = endCalendar.get(Calendar.MONTH) + 1;
        int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
        // Example: a start of March 15 in year Y and an end of March 15 in Y+3 give four years. Y
        // holds months 3 to 12, with March running 15 to 31. Y+1 and Y+2 are full. Y+3 holds
        // months 1 to 3, with March running 1 to 15.
        for (int i = startYear; i <= endYear; i++) {
            DateItem year = new DateItem();
            year.value = i;
            year.label = "年";
            year.children = new ArrayList<>();
            // When start and end share a year this branch runs alone, so it also stops at the end
            // month and day.
            if (i == startYear) {
                for (int j = startMonth; j <= (i == endYear ? endMonth : 12); j++) {
                    DateItem month = new DateItem();
                    month.value = j;
                    month.label = "月";
                    month.children = new ArrayList<>();
                    if (j == startMonth) {
                        // Only the start month begins at startDay. When it is also the end month
                        // of the end year, days run from startDay to endDay, so equal start and
                        // end dates leave a single day.
                        for (int k = startDay; k <= (i == endYear && j == endMonth ? endDay : getDaysInMonth(i, j)); k++) {
                            DateItem day = new DateItem();
                            day.value = k;
                            day.label = "日";
                            month.children.add(day);
                        }
                    } else {
                        for (int k = 1; k <= (i == endYear && j == endMonth ? endDay : getDaysInMonth(i, j)); k++) {
                            DateItem day = new DateItem();
                            day.value = k;
                            day.label = "日";
                            month.children.add(day);
                        }
                    }
                    year.children.add(month);
                }
            } else if (i == endYear) {
                for (int j = 1; j <= endMonth; j++) {
                    DateItem month = new DateItem();
                    month.value = j;
                    month.label = "月";
                    month.children = new ArrayList<>();
                    if (j == endMonth) {
                        // Stops at endDay in the end month; if startYear equals endYear the
                        // first branch does this instead.
                        for (int k = 1; k <= endDay; k++) {
                            DateItem day = new DateItem();
                            day.value = k;
                            day.label = "日";
                            month.children.add(day);
                        }
                    } else {
                        for (int k = 1; k <= getDaysInMonth(i, j); k++) {
                            DateItem day = new DateItem();
                            day.value = k;
                            day.label = "日";
                            month.children.add(day);
                        }
                    }
                    year.children.add(month);
                }
            } else {
                for (int j = 1; j <= 12; j++) {
                    DateItem month = new DateItem();
                    month.value = j;
                    month.label = "月";
                    month.children = new ArrayList<>();
                    for (int k = 1; k <= getDaysInMonth(i, j); k++) {
                        DateItem day = new DateItem();
                        day.value = k;
                        day.label = "日";
                        month.children.add(day);
                    }
                    year.children.add(month);
                }
            }
            years.add(year);
        }
    }


    /**
     * Order matters: the year index picks the month list, and the month index picks the day list.
     * indexOfValue is needed because the first year's months begin at startMonth, so March is
     * index 0 there, not 2. A value outside the range falls back to index 0.
     */
    private void initAdapters() {
        //年
        yearAdapter = new WheelAdapter(getBaseApplication(), years, "年");
        yearWheel.setViewAdapter(yearAdapter);
        int yearIndex = indexOfValue(years, currentCalendar.get(Calendar.YEAR));
        yearWheel.setCurrentItem(yearIndex);
        //月
        monthAdapter = new WheelAdapter(getBaseApplication(), years.get(yearIndex).children, "月");
        monthWheel.setViewAdapter(monthAdapter);
        int monthIndex = indexOfValue(years.get(yearIndex).children, currentCalendar.get(Calendar.MONTH)+1);
        monthWheel.setCurrentItem(monthIndex);
        //日
        dayAdapter = new WheelAdapter(getBaseApplication(), years.get(yearIndex).children.get(monthIndex).children, "日");
        dayWheel.setViewAdapter(dayAdapter);
        int dayIndex = indexOfValue(years.get(yearIndex).children.get(monthIndex).children, currentCalendar.get(Calendar.DAY_OF_MONTH));
        dayWheel.setCurrentItem(dayIndex);
    }

    /**
     * Only onScrollingFinished rebuilds the dependent wheels; onScrollingStarted does
     * nothing.
     */
    private void setWheelListeners() {
        // 滚轮监听器
        yearWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                //年改变后改变月的种类数据
                //获取月的种类对象ArrayList<DateItem>

                int currentMonth = monthWheel.getCurrentItem();
                ArrayList<DateItem> month = years.get(yearWheel.getCurrentItem()).children;
                // Keeps the old index, not the month value, clamped to the new year's last index.
                // Index 5 in a year that holds 3 months becomes 2. Index 0 (January) moved to a
                // start year that begins in March shows March.
                currentMonth = currentMonth > month.size() - 1 ? month.size() - 1 : currentMonth;
                // setItems fires a data change on the shared adapter before the adapter is set on
                // the wheel again.
                monthAdapter.setItems(month);
                monthWheel.setViewAdapter(monthAdapter);
                monthWheel.setCurrentItem(currentMonth);

                //年改变后改变日的数据
                int currentDay = dayWheel.getCurrentItem();
                // The day list comes from the clamped month, so the month wheel has to be updated
                // first.
                ArrayList<DateItem> day = month.get(currentMonth).children;
                currentDay = currentDay > day.size() - 1 ? day.size() - 1 : currentDay;
                dayAdapter.setItems(day);
                dayWheel.setViewAdapter(dayAdapter);
                dayWheel.setCurrentItem(currentDay);
            }
        });

        monthWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {

                //月改变后，设置日的数据
                int currentDay = dayWheel.getCurrentItem();
                ArrayList<DateItem> day = years.get(yearWheel.getCurrentItem()).children.get(monthWheel.getCurrentItem()).children;
                // Clamps the day index the same way: index 30 (the 31st) moved to a 28-day
                // February becomes 27, the 28th.
                currentDay = currentDay > day.size() - 1 ? day.size() - 1 : currentDay;
                dayAdapter.setItems(day);
                dayWheel.setViewAdapter(dayAdapter);
                dayWheel.setCurrentItem(currentDay);
            }
        });
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.cancel) {
            dismissDialog();
        } else if (view.getId() == R.id.confrim) {
            // Builds year-month-day with a two-digit month and day, so year Y, month 3, day 5
            // gives Y-03-05. The dialog is dismissed before the callback receives the string.
            StringBuffer sb = new StringBuffer();

            //点击确定获取值
            sb.append(yearAdapter.getItem(yearWheel.getCurrentItem()).value).append("-");
            sb.append(monthAdapter.getItem(monthWheel.getCurrentItem()).value > 9 ? "" : "0").append(monthAdapter.getItem(monthWheel.getCurrentItem()).value).append("-");
            sb.append(dayAdapter.getItem(dayWheel.getCurrentItem()).value > 9 ? "" : "0").append(dayAdapter.getItem(dayWheel.getCurrentItem()).value);
            dismissDialog();
            if (callback != null) {
                callback.onResult(sb.toString());
            }

        }

    }

    /**
     * 获取指定年月有多少天
     *
     * @param year  指定的年份
     * @param month 指定的月份
     * @return 天数
     */
    public int getDaysInMonth(int year, int month) {
        // Day 1 is set together with the year and month so that a current day such as 31 cannot
        // roll the date into the next month before the maximum is read. Month 2 of a leap year
        // gives 29.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, 1);
        return cal.getActualMaximum(Calendar.DATE);
    }

    /**
     * A linear search for the first item whose value matches. It returns 0 when none matches, so
     * the wheel then sits on its first row.
     */
    private int indexOfValue(List<DateItem> list, int value) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).value == value) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 年份和日期的item实体
     */
    class DateItem {

        /**
         * Holds a year, a month (1 to 12) or a day number. children holds the next level down and
         * is null for days.
         */
        public int value;

        public String label;

        public ArrayList<DateItem> children;

    }

    /**
     * 自定义WheelAdapter
     */
    private class WheelAdapter extends com.widget.spinnerwheel.AbstractWheelTextAdapter {

        /**
         * setItems replaces this list. The year adapter keeps its list, while the month and day
         * adapters are repointed on each scroll.
         */
        ArrayList<DateItem> items;

        String unit;

        /**
         * 构造函数
         *
         * @param context 上下文环境
         */
        protected WheelAdapter(Context context, ArrayList<DateItem> datas, String unit) {
            super(context, R.layout.item_spinner_wheel_layout, R.id.value);
            this.items = datas;
            this.unit = unit;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Shows the number with the unit appended, so value 3 with unit 月 reads 3月.
            return items.get(index).value + unit;
        }

        public DateItem getItem(int position) {
            return items.get(position);
        }

        public void setItems(ArrayList<DateItem> items) {
            this.items = items;
            notifyDataChangedEvent();//刷新数据
        }

        @Override
        public int getItemsCount() {
            // Treats a null list as empty.
            return items != null ? items.size() : 0;
        }
    }


    /**
     * @param context
     * @param cal       结束时间
     * @param maxYear   最大年份范围
     * @param callback
     * @return
     */
    public static BaseDialogFragment newInstance(Context context, Calendar cal, int maxYear, Callback callback) {
        // The range spans maxYear calendar years ending at cal. The start keeps cal's month and
        // day and moves back maxYear - 1 years, so maxYear 3 with cal in year Y starts in Y-2, and
        // maxYear 1 leaves a single day. cal serves as both the end and the date the wheels open
        // on.
        Calendar startTime = Calendar.getInstance();//起始年份 = 截止年份 - 最大年份范围 + 1
        startTime.setTimeInMillis(cal.getTimeInMillis());
        startTime.set(Calendar.YEAR, startTime.get(Calendar.YEAR) - maxYear + 1);
        Bundle bundle = new Bundle();
        bundle.putLong("startTime", startTime.getTimeInMillis());
        bundle.putLong("endTime", cal.getTimeInMillis());
        bundle.putLong("currentTime", cal.getTimeInMillis());
        return BaseDialogFragment.newInstance(context, DateSelectorDialog.class, bundle, callback);
    }
}
