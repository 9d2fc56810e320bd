/*
 * Shows a menstrual cycle calendar. The saved start date, period length and cycle length are read
 * from shared preferences and expanded into six consecutive cycle starts around today. These
 * starts feed both two countdowns and the marking of every cell in a month grid. initialData fills
 * periodList before drawing, because analyNextDay and each getMonthCells call read that list. The
 * arrow buttons move searchMonth and rebuild the grid from the same list, and a result from the
 * settings screen replaces the three values and redraws.
 */
package com.zenlevio.ui.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.common.utils.MLDialog;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;
import com.zenlevio.ui.calendarview.MonthCellDescriptor;
import com.zenlevio.ui.calendarview.MonthDescriptor;
import com.zenlevio.ui.calendarview.MonthView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@ContentView(R.layout.activity_period)
public class PeriodActivity extends BaseActivity {
	
	@ViewInject(R.id.monthView)
	private MonthView monthView;
	
	@ViewInject(R.id.top_month_text)
	private TextView topMonthText;
	
	@ViewInject(R.id.top_day_text)
	private TextView topDayText;
	
	@ViewInject(R.id.top_week_text)
	private TextView topWeekText;
	
	@ViewInject(R.id.next_menstruation_text)
	private TextView nextMenstruationText;
	
	@ViewInject(R.id.next_ovulation_text)
	private TextView nextOvulationText;
	
	@ViewInject(android.R.id.title)
	private TextView titleText;
	
	@ViewInject(R.id.back_btn)
	private Button backBtn;
	
	@ViewInject(R.id.right_btn)
	private Button settingBtn;
	
    private Locale locale = Locale.getDefault();
    private DateFormat weekdayNameFormat;
	/**
	 * Today at local midnight. Every Calendar compared with the cycle list is cloned from it, so
	 * their times of day are equal.
	 */
	private Calendar today;
	/**
	 * The month shown in the grid. It is cloned before being passed to getMonthCells, which moves
	 * the Calendar it receives.
	 */
	private Calendar searchMonth;
	
	/**
	 * Milliseconds of the first recorded start, or -1 when none is saved; only a positive value
	 * produces cycle dates.
	 */
	private long startDate;
	private int continuedDate;
	/**
	 * Cycle length in days, which is the step between consecutive entries of periodList.
	 */
	private int cycleDate;
	
	/**
	 * Six consecutive cycle starts rebuilt around today, or empty when no start date is saved.
	 */
	private List<Calendar> periodList;
	
	/**
	 * These stay 0 while periodList is empty, because analyNextDay then finds nothing to count to.
	 */
	private int nextMenstruationDay;
	private int nextOvulationDay;
	
	private String dayUnit;
	private int labelColor;
	private int numberColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		SharedPreferences prefs = Utils.getSharedPreferences(this);
		// Missing keys read as -1; the screen still opens, with an empty cycle list and a warning
		// toast.
		startDate = prefs.getLong("period_start_date", -1);
		continuedDate = prefs.getInt("period_continued_date", -1);
		cycleDate = prefs.getInt("period_cycle_date", -1);
		
		if(startDate == -1) {
			MLDialog.showToast(this, getString(R.string.period_init_warn));
		}
		
        weekdayNameFormat = new SimpleDateFormat("EEE", locale);
        today = Calendar.getInstance(locale);
        // Clearing the time fields makes today equal to grid cells and cycle dates to the
        // millisecond, which analyShowType's compareTo relies on.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Calendar.MONTH is zero based, hence the +1: month index 2 shows as 3.
        topMonthText.setText(new StringBuilder().append(today.get(Calendar.YEAR))
				.append("年").append(today.get(Calendar.MONTH) + 1)
				.append("月").toString());
        topDayText.setText(String.valueOf(today.get(Calendar.DAY_OF_MONTH)));
		// The weekday name follows the device locale, but the month abbreviation is always English
		// and upper-cased.
		SimpleDateFormat fmtEn = new SimpleDateFormat("MMM", new Locale("en"));
		StringBuilder sb = new StringBuilder();
		sb.append(weekdayNameFormat.format(today.getTime()));
		sb.append("/");
		sb.append(fmtEn.format(today.getTime())
				.toUpperCase(locale));
		topWeekText.setText(sb.toString());
		
		searchMonth = (Calendar) today.clone();
		// These must be set before initialData, which uses the unit and both colours to build the
		// countdown texts.
		dayUnit = getString(R.string.day_unit);
		labelColor = getResources().getColor(R.color.text_02);
		numberColor = getResources().getColor(R.color.period_top_text_01);
		
        initialData();

        monthView.initWeekdayHeader(weekdayNameFormat, today);
        monthView.setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The grid still reads periodList built around today, so months outside its six
				// cycles show only the default type.
				searchMonth.add(Calendar.MONTH, -1);
				MonthDescriptor month = new MonthDescriptor(searchMonth.get(Calendar.MONTH), searchMonth.get(Calendar.YEAR));
				monthView.init(month, getMonthCells((Calendar)searchMonth.clone()), false);
			}
        	
        });
        monthView.setRightBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchMonth.add(Calendar.MONTH, 1);
				MonthDescriptor month = new MonthDescriptor(searchMonth.get(Calendar.MONTH), searchMonth.get(Calendar.YEAR));
				monthView.init(month, getMonthCells((Calendar)searchMonth.clone()), false);
			}
        	
        });

        // 标题和后退按钮
        titleText.setText("月经助手");
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setText(R.string.button_back);
        backBtn.setOnClickListener(backBtnListener);
        
        // 设置按钮
        settingBtn.setVisibility(View.VISIBLE);
        settingBtn.setBackgroundResource(R.drawable.setting_btn);
        settingBtn.setText(R.string.period_setting);
        settingBtn.setOnClickListener(settingBtnListener);
        
	}
	
	private void initialData() {
        // 分析周期: the cycles around today, whatever month is shown, give the countdowns
        getAllPeriodDate((Calendar) today.clone());
        analyNextDay();
        StringBuilder sb = new StringBuilder(getString(R.string.period_next_menstruation));
        // start and end bracket the number: with a 5-character label and 12 days, characters 5 to
        // 7 get the number colour, and the label and unit get the label colour.
        int start = sb.length();
        sb.append(nextMenstruationDay);
        int end = sb.length();
        sb.append(dayUnit);
        
        SpannableString spannableString = new SpannableString(sb.toString());  
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(labelColor);
        spannableString.setSpan(colorSpan, 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        colorSpan = new ForegroundColorSpan(numberColor);
        spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        colorSpan = new ForegroundColorSpan(labelColor);
        spannableString.setSpan(colorSpan, end, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nextMenstruationText.setText(spannableString);
        
        sb = new StringBuilder(getString(R.string.period_next_ovulation));
        start = sb.length();
        sb.append(nextOvulationDay);
        end = sb.length();
        sb.append(dayUnit);
        
        spannableString = new SpannableString(sb.toString());  
        colorSpan = new ForegroundColorSpan(labelColor);
        spannableString.setSpan(colorSpan, 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        colorSpan = new ForegroundColorSpan(numberColor);
        spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        colorSpan = new ForegroundColorSpan(labelColor);
        spannableString.setSpan(colorSpan, end, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nextOvulationText.setText(spannableString);
        
        // 初始化数据
        monthView.init(new MonthDescriptor(searchMonth.get(Calendar.MONTH), searchMonth.get(Calendar.YEAR)), getMonthCells((Calendar)searchMonth.clone()), false);
	}
	
	private List<List<MonthCellDescriptor>> getMonthCells(Calendar cal) {
        List<List<MonthCellDescriptor>> cells = new ArrayList<List<MonthCellDescriptor>>();
        int currentMonth = cal.get(Calendar.MONTH);
        // Stepping forward and back gives the following month, whose first day ends the loop
        // below; for December, index 11, this yields 0.
        cal.add(Calendar.MONTH, 1);
        int nextMonth = cal.get(Calendar.MONTH);
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int firstDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        // Moves back to the first day of the locale's week. With weeks starting Sunday (1) and the
        // 1st on a Wednesday (4), the offset is -3. With weeks starting Monday (2) and the 1st on
        // a Sunday (1), the offset is +1, corrected to -6.
        int offset = cal.getFirstDayOfWeek() - firstDayOfWeek;
        if (offset > 0) {
            offset -= 7;
        }

        cal.add(Calendar.DATE, offset);
        // Seven-day rows are added until a row would begin in the following month, so edge rows
        // include neighbouring-month days, flagged by inCurrentMonth.
        while (cal.get(Calendar.MONTH) != nextMonth) {
            List<MonthCellDescriptor> weekCells = new ArrayList<MonthCellDescriptor>();
            cells.add(weekCells);
            for (int c = 0; c < 7; c++) {
                boolean inCurrentMonth = true;
                if (cal.get(Calendar.MONTH) != currentMonth) {
                	inCurrentMonth = false;
                }
                boolean isToday = false;
                if(isToday(cal)) {
                	isToday = true;
                }
                int value = cal.get(Calendar.DAY_OF_MONTH);
                int showType = analyShowType(cal, periodList);
                weekCells.add(new MonthCellDescriptor(value, inCurrentMonth, isToday, showType));
                cal.add(Calendar.DATE, 1);
            }
        }
        return cells;

	}
	
	/**
	 * Finds the first start after today from index 1 on. Ovulation counts as 14 days before a
	 * start. If the next start is 20 days away, ovulation is 6 days away. If the next start is 10
	 * days away, the start after it is used, giving 10 + 28 - 14 = 24 for a 28-day cycle.
	 */
	private void analyNextDay() {
        long todayLong = today.getTimeInMillis();
		int size = periodList.size();
		for(int i = 1; i < size; ++i) {
			Calendar cal = periodList.get(i);
	        if(today.before(cal)) {
	        	long menstruationLong = cal.getTimeInMillis();
	        	// Truncating division of the millisecond gap, with both ends at local midnight,
	        	// gives whole days.
	        	nextMenstruationDay = (int) ((menstruationLong - todayLong)/1000/60/60/24);
	        	if(nextMenstruationDay > 14) {
		        	nextOvulationDay = nextMenstruationDay - 14;
	        	} else {
	        		cal = periodList.get(i + 1);
	        		long ovulationLong = cal.getTimeInMillis();
	        		nextOvulationDay = (int) ((ovulationLong - todayLong)/1000/60/60/24) - 14;
	        	}
	        	break;
	        }
		}
	}
	
	/**
	 *  是否为当天
	 */
    private boolean isToday(Calendar cal) {
    	if(cal.get(Calendar.MONTH) != today.get(Calendar.MONTH)) {
    		return false;
    	}
    	if(cal.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
    		return false;
    	}
    	if(cal.get(Calendar.DAY_OF_MONTH) != today.get(Calendar. DAY_OF_MONTH)) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * 获取所有经期开始日期
     */
    private void getAllPeriodDate(Calendar cal) {
    	periodList = new ArrayList<Calendar>();
    	if(startDate > 0) {
        	
        	// days is whole days from the saved start to cal, and cycle is the number of complete
        	// cycles within it.
        	int days = (int)((cal.getTimeInMillis() - startDate)/1000/60/60/24);
        	int cycle = days / cycleDate;
        	
        	// With the start 45 days back and a 28-day cycle, cycle is 1 and the shift is 28 - 45
        	// - 56 = -73. Entries then fall at -73, -45, -17, +11, +39 and +67 days from today:
        	// two cycles before the current one, the current one, and three after.
        	cal.add(Calendar.DAY_OF_MONTH, cycleDate * cycle - days - cycleDate * 2);
    		periodList.add((Calendar)cal.clone());
        	for(int i = 0; i < 5; ++i) {
        		cal.add(Calendar.DAY_OF_MONTH, cycleDate);
        		periodList.add((Calendar)cal.clone());
        	}
    	}
    }
    
    /**
     * 经期周期分析
     *  0 无效果
     *  1 月经期
     *  2 排卵期
     *  3 排卵日
     */
    private int analyShowType(Calendar cal, List<Calendar> list) {
    	long cellLong = cal.getTimeInMillis();
    	int size = list.size();
    	int result = MonthCellDescriptor.SHOW_TYPE_SAFETY;
    	// Each adjacent pair is one cycle. A cell outside the whole list matches no pair and keeps
    	// the default.
    	for(int i = 1; i < size; ++i) {
    		Calendar preCal = (Calendar)list.get(i - 1).clone();
    		Calendar nextCal = list.get(i);
    		if(cal.compareTo(nextCal) == 0) {
    			// 月经期
    			result = MonthCellDescriptor.SHOW_TYPE_MENSTRUATION;
    			break;
    		}
    		// Between two starts, the first continuedDate days are period days; later days are
    		// classed by days left to the next start. With 5 and 28: cycle days 1 to 4 are period,
    		// day 9 (19 left) opens the fertile window, day 14 is ovulation day, day 18 (10 left)
    		// ends it, and day 19 is safe again.
    		if(cal.before(nextCal) && cal.after(preCal)) {
    			// 月经期
    			preCal.add(Calendar.DAY_OF_MONTH, continuedDate);
    			if(cal.before(preCal)) {
    				result = MonthCellDescriptor.SHOW_TYPE_MENSTRUATION;
    				break;
    			}
    			long days = nextCal.getTimeInMillis() - cellLong;
    			days = days/1000/60/60/24;
    			if(days <= 9) {
    				// 安全期
    				result = MonthCellDescriptor.SHOW_TYPE_SAFETY;
    				break;
    			} else if(days <= 19){
    				// 易孕期
    				if(days == 14) {
    					// 排卵日
    					result = MonthCellDescriptor.SHOW_TYPE_OVULATION_DAY;
    				} else {
    					// 排卵期
    					result = MonthCellDescriptor.SHOW_TYPE_OVULATION;
    				}
    				break;
    			} else {
    				// 安全期
    				result = MonthCellDescriptor.SHOW_TYPE_SAFETY;
    				break;
    			}
    		}
    	}
    	return result;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned Intent overwrites all three values, with -1 for missing extras. The redraw
		// only happens for a positive start; the countdowns count from today, the grid shows the
		// month currently shown.
		if(data != null) {
			startDate = data.getLongExtra("period_start_date", -1);
			continuedDate = data.getIntExtra("period_continued_date", -1);
			cycleDate = data.getIntExtra("period_cycle_date", -1);
			if(startDate > 0) {
				initialData();
			}
		}
	}
	
	private View.OnClickListener backBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
		
	};
	
	private View.OnClickListener settingBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PeriodActivity.this, PeriodSettingActivity.class);
			// onActivityResult does not inspect request code 0.
			startActivityForResult(intent, 0);
		}
		
	};
	

}
