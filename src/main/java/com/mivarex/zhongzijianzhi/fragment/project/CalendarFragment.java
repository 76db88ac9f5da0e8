/*
 * Builds a month calendar for a GridView: seven weekday header cells followed by day cells, padded
 * with days of the previous and next month so every row runs Sunday to Saturday. initData turns
 * the "month" argument into a Calendar by appending "-01", then calls initWeekHeader, which
 * creates the list, and fillDays, which appends to it, in that order. It then hands the list to
 * CalendarAdapter. When a cell is drawn, the adapter looks up its formatted date in the map passed
 * to setDetails and picks a background from that entry, so the map only affects cells drawn after
 * it is set.
 */
package com.mivarex.zhongzijianzhi.fragment.project;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseFragment;
import com.mivarex.zhongzijianzhi.helper.LogUtil;
import com.mivarex.zhongzijianzhi.model.rep.CalendarDetail;
import com.mivarex.zhongzijianzhi.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class CalendarFragment extends BaseFragment {
    GridView gridView;
    ArrayList<CalendarDay> days;
    /**
     * Keyed by the same DateUtils.formatDate text stored in CalendarDay.dateText, so keys must use
     * that exact format to match.
     */
    private Map<String, CalendarDetail> details;

    public void setDetails(Map<String, CalendarDetail> details) {
        this.details = details;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_calendar;
    }

    @Override
    protected void initView(View view) {
        gridView = (GridView) view.findViewById(R.id.gridview);
    }

    @Override
    protected void initData() {
        // With no arguments the grid shows the month containing the current time.
        Calendar calendar = Calendar.getInstance();
        Bundle bundle = getArguments();
        if (bundle!=null) {
            String month = bundle.getString("month");
            calendar.setTimeInMillis(DateUtils.parseDate(month + "-01"));
        }
        LogUtil.info("当前月 ： " + DateUtils.formatDate(calendar.getTimeInMillis()));

        // initWeekHeader must run first because it creates a new days list, and fillDays only
        // appends to it.
        initWeekHeader();
        fillDays(calendar);

        CalendarAdapter adapter = new CalendarAdapter(days);
        gridView.setAdapter(adapter);
    }

    private void initWeekHeader() {
        days = new ArrayList<>();
        days.add(new CalendarDay("日", true));
        days.add(new CalendarDay("一", true));
        days.add(new CalendarDay("二", true));
        days.add(new CalendarDay("三", true));
        days.add(new CalendarDay("四", true));
        days.add(new CalendarDay("五", true));
        days.add(new CalendarDay("六", true));
    }

    /**
     * Number of days of the previous month shown before the first of the month.
     * The argument is the Calendar.DAY_OF_WEEK of the first of the month (Sunday = 1).
     */
    private int leadingOffset(int weekdayOfFirst) {
        // For example, a month starting on Wednesday (4) gets 3 leading days, and one starting on
        // Sunday (1) gets none.
        return (weekdayOfFirst - Calendar.SUNDAY);
    }
    /**
     * Number of days of the next month shown after the last of the month, so the
     * last row ends on a Saturday. The argument is the Calendar.DAY_OF_WEEK of the
     * last day of the month.
     */
    private int trailingOffset(int weekdayOfLast) {
        // For example, a month ending on Thursday (5) gets 2 trailing days, and one ending on
        // Saturday (7) gets none.
        return Calendar.SATURDAY - weekdayOfLast;
    }

    private void fillDays(Calendar date) {
        Integer d = 0;
        if (date != null) {
            // Works on a copy so the caller's Calendar is not moved by the day-stepping below.
            date = (Calendar) date.clone();
        } else {
            date = Calendar.getInstance();
        }
        LogUtil.info("date == " + DateUtils.formatDate(date.getTimeInMillis()));

        date.set(Calendar.DATE, 1);
        LogUtil.info("date == " + DateUtils.formatDate(date.getTimeInMillis()));

        int leadingDays = leadingOffset(date.get(Calendar.DAY_OF_WEEK));
        if (leadingDays > 0) {
            Calendar prevDays = (Calendar) date.clone();
            prevDays.add(Calendar.MONTH, -1);
            // Starting from the 1st, stepping back a month is valid for every month, and the start
            // day is counted back from that month's length. For example, March 2024 starts on
            // Friday, giving 5 leading days; February has 29 days, so 29 - 5 + 1 = 25, and days 25
            // to 29 are added.
            prevDays.set(Calendar.DATE, prevDays.getActualMaximum(Calendar.DATE) - leadingDays + 1);
            for (int day = 0; day < leadingDays; day++) {
                CalendarDay calendarDay = new CalendarDay(prevDays.get(Calendar.DATE), false);
                calendarDay.dateText = DateUtils.formatDate(prevDays.getTimeInMillis());
                days.add(calendarDay);
                prevDays.add(Calendar.DATE, 1);
            }
        }
        int firstDay = date.get(Calendar.DAY_OF_MONTH);
        int endDay = date.getActualMaximum(Calendar.DATE);
        // Steps back one day so that the first add in the loop lands on the 1st; after the loop,
        // date sits on the last day of the month, which the trailing offset below relies on.
        date.add(Calendar.DAY_OF_YEAR, -1);
        for (d = firstDay; d <= endDay; d++) {
            date.add(Calendar.DAY_OF_MONTH, 1);
            // Only in-month cells record their weekday; padding cells leave it null.
            CalendarDay calendarDay = new CalendarDay(d, true, date.get(Calendar.DAY_OF_WEEK));
            calendarDay.dateText = DateUtils.formatDate(date.getTimeInMillis());
            days.add(calendarDay);
        }
        LogUtil.info("date == " + DateUtils.formatDate(date.getTimeInMillis()));
        int trailingOffset = trailingOffset(date.get(Calendar.DAY_OF_WEEK));
        if (trailingOffset > 0) {
            Calendar nextDays = (Calendar) date.clone();
            for (int day = 0; day < trailingOffset; day++) {
                // Advances before each cell is built, so the first trailing cell is the day after
                // the month's last day.
                nextDays.add(Calendar.DAY_OF_YEAR, 1);
                CalendarDay calendarDay = new CalendarDay(nextDays.get(Calendar.DATE), false);
                calendarDay.dateText = DateUtils.formatDate(nextDays.getTimeInMillis());
                days.add(calendarDay);
            }
        }
    }

    /**
     * One grid cell: either a header carrying title, or a day carrying dayNumber and dateText. The
     * header constructor leaves isCurrentMonth at its default true, so isHeader is what separates
     * headers from days.
     */
    class CalendarDay {
        public Integer dayNumber;
        public Integer weekday;
        public boolean isCurrentMonth = true;
        public String dateText;

        public CalendarDay(Integer dayNumber, boolean isCurrentMonth) {
            this.dayNumber = dayNumber;
            this.isCurrentMonth = isCurrentMonth;
        }

        public CalendarDay(Integer dayNumber, boolean isCurrentMonth, int weekday) {
            this.dayNumber = dayNumber;
            this.isCurrentMonth = isCurrentMonth;
            this.weekday = weekday;
        }

        public CalendarDay(String title, boolean isHeader) {
            this.title = title;
            this.isHeader = isHeader;
        }

        public String title;
        public boolean isHeader;
    }

    class CalendarAdapter extends BaseAdapter {
        ArrayList<CalendarDay> days;

        @Override
        public Object getItem(int position) {
            return getDay(position);
        }

        public CalendarAdapter(ArrayList<CalendarDay> days) {
            this.days = days;
        }

        @Override
        public int getCount() {
            // A null list is shown as an empty grid rather than failing.
            return days!=null?days.size():0;
        }

        public CalendarDay getDay(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports the same id, 0.
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only in-month day cells respond to taps; headers and padding days do not.
            return getDay(position).isCurrentMonth && !getDay(position).isHeader;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            CalendarCellHolder holder;
            // Recycled cells reuse the holder stored in the view's tag; new cells inflate the
            // layout and are scaled by AutoUtils once.
            if (view==null) {
                holder = new CalendarCellHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_recruit_schedule, null);
                holder.label = (TextView) view.findViewById(R.id.desc);
                holder.topLine = view.findViewById(R.id.topLine);
                holder.bottomLine = view.findViewById(R.id.bottomLine);

                holder.leftLine = view.findViewById(R.id.leftLine);
                holder.rightLine = view.findViewById(R.id.rightLine);
                view.setTag(holder);

                com.zhy.autolayout.utils.AutoUtils.auto(view);
            } else {
                holder = (CalendarCellHolder) view.getTag();
            }
            CalendarDay day = getDay(position);

            // Reset on every bind because recycled views keep the state of the cell they last
            // showed.
            holder.topLine.setVisibility(View.GONE);
            holder.label.setBackgroundResource(android.R.color.transparent);
            if (day!=null) {
                if (day.isHeader) {
                    // The seven headers fill positions 0 to 6, and the padding makes the day count
                    // a multiple of seven, so position % 7 is the column. Column 0 gets a left
                    // border and column 6 a right border.
                    if (position%7==0) {
                        holder.leftLine.setVisibility(View.VISIBLE);
                        holder.rightLine.setVisibility(View.GONE);
                    } else if (position%7==6) {
                        holder.leftLine.setVisibility(View.GONE);
                        holder.rightLine.setVisibility(View.VISIBLE);
                    } else {
                        holder.leftLine.setVisibility(View.GONE);
                        holder.rightLine.setVisibility(View.GONE);
                    }

                    holder.label.setText(day.title);
                } else {
                    holder.label.setText(""+day.dayNumber);
                    holder.rightLine.setVisibility(View.GONE);
                    // Day cells never show a right border and show a left border only in the
                    // Sunday column.
                    if (position%7!=0) {
                        holder.leftLine.setVisibility(View.GONE);
                    } else {
                        holder.leftLine.setVisibility(View.VISIBLE);
                    }
                    if (day.isCurrentMonth) {
                        holder.label.setTextColor(getResources().getColor(R.color.color_black));
                        // With no entry for the date, the background stays transparent from the
                        // reset above.
                        if (details!=null && details.containsKey(day.dateText)) {
                            CalendarDetail detail = details.get(day.dateText);
                            // A marker is drawn only when work is 1: state 0, 1 and 2 each choose
                            // their own image, and any other state falls back to calendar_bg.
                            if (detail!=null && detail.work==1) {
                                if (detail.state == 0) {
                                    holder.label.setBackgroundResource(R.mipmap.calendar_jia);
                                } else if (detail.state == 1) {
                                    holder.label.setBackgroundResource(R.mipmap.calendar_qian);
                                } else if (detail.state == 2) {
                                    holder.label.setBackgroundResource(R.mipmap.calendar_yi);
                                } else {
                                    holder.label.setBackgroundResource(R.mipmap.calendar_bg);
                                }
                            } else {
                                holder.label.setBackgroundResource(android.R.color.transparent);
                            }
                        }
                    } else {
                        // Padding days from neighbouring months use the unselected tab text colour
                        // and never get a marker.
                        holder.label.setTextColor(getResources().getColor(R.color.color_tab_text_unselect));
                        holder.label.setBackgroundResource(android.R.color.transparent);
                    }
                }
            }
            return view;
        }

        class CalendarCellHolder {
            TextView label;
            View bottomLine;
            View topLine;
            View leftLine;
            View rightLine;
        }
    }
}
