/*
 * Draws the current month as a calendar and highlights each day whose weekday matches an entry of
 * the recruitment's theaterScheduleList. initData reads the recruitment from the "data" extra,
 * initDays creates the days list with seven weekday headers, and fillCalendarDays appends greyed
 * filler days from the neighbouring months around the month's own days, so the cells form whole
 * weeks. ScheduleAdapter renders days and takes position % 7 as the column, which holds only
 * because the header row comes first and the filler days complete each week.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.model.rep.RecruitmentDetail;
import com.mivarex.zhongzijianzhi.model.rep.TheaterScheduleDetail;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class RecruitDetailScheduleActivity extends BaseActivity {
	GridView gridView;
	RecruitmentDetail recruitment;
	/**
	 * Seven header cells followed by the calendar cells; the list order is the grid order.
	 */
	ArrayList<DayCell> days;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_recruit_detail_schedule;
	}

	@Override
	protected boolean hasTitleBar() {
		return true;
	}

	@Override
	protected void initViews() {
		bindBackButton();
		gridView = (GridView) findViewById(R.id.gridview);
	}

	@Override
	protected void initData() {
		recruitment = (RecruitmentDetail) getIntent().getSerializableExtra("data");
		// initDays creates the list and fillCalendarDays only appends to it, so this order is
		// required; putting the headers first keeps position % 7 equal to the weekday column.
		initDays();
		// Passing null makes fillCalendarDays use the current date.
		fillCalendarDays(null);
		gridView.setAdapter(new ScheduleAdapter(days));
	}

	@Override
	protected void initListeners() {
		loadData();
	}

	@Override
	protected String getTitleText() {
		return "工作档期";
	}

	private void loadData() {

	}

	class ScheduleAdapter extends BaseAdapter {
		ArrayList<DayCell> days;

		public ScheduleAdapter(ArrayList<DayCell> days) {
			this.days = days;
		}

		@Override
		public int getCount() {
			return days != null ? days.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getDayAt(position);
		}

		public DayCell getDayAt(int position) {
			return days.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header cells keep the field default enabled = true, so the header test is what makes
			// them unclickable; filler days are built disabled.
			return getDayAt(position).enabled && !getDayAt(position).header;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_recruit_schedule, null);
				holder.dayText = (TextView) convertView.findViewById(R.id.desc);
				holder.topLine = convertView.findViewById(R.id.topLine);
				holder.bottomLine = convertView.findViewById(R.id.bottomLine);
				holder.leftLine = convertView.findViewById(R.id.leftLine);
				holder.rightLine = convertView.findViewById(R.id.rightLine);
				convertView.setTag(holder);
				AutoUtils.auto(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DayCell dayCell = getDayAt(position);
			// Recycled views may still show these borders; leftLine is set in every branch below,
			// while bottomLine is left as inflated.
			holder.topLine.setVisibility(View.GONE);
			holder.rightLine.setVisibility(View.GONE);
			// A recycled view may still carry a scheduled day's highlight.
			holder.dayText.setBackgroundResource(android.R.color.transparent);
			if (dayCell != null) {
				if (dayCell.header) {
					holder.dayText.setTextColor(0xFF363636);
					// Column 0 (Sunday) gets a left border and column 6 (Saturday) a right one.
					if (position % 7 == 0) {
						holder.leftLine.setVisibility(View.VISIBLE);
						holder.rightLine.setVisibility(View.GONE);
					} else if (position % 7 == 6) {
						holder.leftLine.setVisibility(View.GONE);
						holder.rightLine.setVisibility(View.VISIBLE);
					} else {
						holder.leftLine.setVisibility(View.GONE);
						holder.rightLine.setVisibility(View.GONE);
					}
					holder.dayText.setText(dayCell.label);
				} else {
					holder.dayText.setText("" + dayCell.dayNumber);
					if (position % 7 != 0) {
						holder.leftLine.setVisibility(View.GONE);
					} else {
						holder.leftLine.setVisibility(View.VISIBLE);
					}
					if (dayCell.enabled) {
						holder.dayText.setTextColor(getResources().getColor(R.color.color_black));
						// Highlights the cell when a schedule entry's id equals its
						// Calendar.DAY_OF_WEEK value (1 is Sunday, 7 is Saturday), so id 2 marks
						// every Monday. Only enabled cells reach this point, and they come from
						// the Calendar constructor, so their weekday is set.
						if (recruitment != null && recruitment.theaterScheduleList != null) {
							for (TheaterScheduleDetail d : recruitment.theaterScheduleList) {
								if (d.id == dayCell.weekday) {
									holder.dayText.setBackgroundResource(R.mipmap.calendar_bg);
									break;
								}
							}
						}
					} else {
						holder.dayText.setTextColor(getResources().getColor(R.color.color_tab_text_unselect));
						holder.dayText.setBackgroundResource(android.R.color.transparent);
					}
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView dayText;
			View topLine;
			View bottomLine;
			View leftLine;
			View rightLine;
		}
	}

	private void initDays() {
		days = new ArrayList<>();
		days.add(new DayCell("日", true));
		days.add(new DayCell("一", true));
		days.add(new DayCell("二", true));
		days.add(new DayCell("三", true));
		days.add(new DayCell("四", true));
		days.add(new DayCell("五", true));
		days.add(new DayCell("六", true));
	}

	/**
	 * Cells come in three shapes: a header with a label, a filler day with only a number and
	 * enabled false, and a month day that also holds its Calendar and weekday.
	 */
	class DayCell {
		public Integer dayNumber;
		public boolean enabled = true;
		public boolean header;
		public String label;
		public Calendar calendar;
		public Integer weekday;

		public DayCell(Integer dayNumber, boolean enabled) {
			this.dayNumber = dayNumber;
			this.enabled = enabled;
		}

		public DayCell(Integer dayNumber, boolean enabled, Calendar calendar) {
			this.dayNumber = dayNumber;
			this.enabled = enabled;
			this.calendar = calendar;
			this.weekday = calendar.get(Calendar.DAY_OF_WEEK);
		}

		public DayCell(String label, boolean header) {
			this.label = label;
			this.header = header;
		}
	}

	/**
	 * Gives the number of filler cells needed before the 1st in a week that starts on Sunday:
	 * Sunday (1) gives 0, Wednesday (4) gives 3, Saturday (7) gives 6.
	 */
	private int mapWeekdayToIndex(int weekday) {
		return (Calendar.SUNDAY == weekday) ? 0 : weekday - 1;
	}

	/**
	 * Gives the number of filler cells needed after the last day: Saturday (7) gives 0, Thursday
	 * (5) gives 2.
	 */
	private int weekdaysRemaining(int weekday) {
		return Calendar.SATURDAY - weekday;
	}

	// Fills the grid with trailing days of the previous month, the days of the month and leading days of the next month.
	private void fillCalendarDays(Calendar today) {
		Calendar calendar = null;
		if (today != null) {
			// The clone keeps the caller's Calendar from being moved.
			calendar = (Calendar) today.clone();
		} else {
			calendar = Calendar.getInstance();
		}
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int firstOfMonthWeekday = calendar.get(Calendar.DAY_OF_WEEK);
		// Example: a month that starts on Wednesday (4) needs 3 leading cells.
		int prevDays = mapWeekdayToIndex(firstOfMonthWeekday);
		if (prevDays > 0) {
			Calendar prevCalendar = (Calendar) calendar.clone();
			prevCalendar.add(Calendar.MONTH, -1);
			// Starting at the last day minus prevDays plus one means that, after a 30-day month
			// with 3 leading cells, the cells read 28, 29, 30. The month is moved while the day is
			// still the 1st, so no clamping occurs.
			prevCalendar.set(Calendar.DAY_OF_MONTH, prevCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) - prevDays + 1);
			for (int idx = 0; idx < prevDays; idx++) {
				int day = prevCalendar.get(Calendar.DAY_OF_MONTH);
				days.add(new DayCell(day, false));
				prevCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}

		// This is always 1 after the earlier set, so the loop covers the whole month.
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = currentDay; d <= maxDay; d++) {
			// set the previous day and add one, so the copy lands on day d
			calendar.set(Calendar.DAY_OF_MONTH, d - 1);
			Calendar cal = (Calendar) calendar.clone();
			cal.add(Calendar.DATE, 1);
			DayCell cell = new DayCell(d, true, cal);
			days.add(cell);

		}
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		// Example: a month that ends on Thursday gets 2 trailing cells, numbered 1 and 2, which
		// are the start of the next month.
		int postDays = weekdaysRemaining(calendar.get(Calendar.DAY_OF_WEEK));
		if (postDays > 0) {
			for (int idx = 0; idx < postDays; idx++) {
				DayCell cell = new DayCell(idx + 1, false);
				days.add(cell);
			}
		}
	}

}
