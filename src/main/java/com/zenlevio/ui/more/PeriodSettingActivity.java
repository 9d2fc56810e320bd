/*
 * Lets the user choose the start date of a period and enter its length and cycle length, checks
 * them, saves them to shared preferences and hands them back to the calling activity. onCreate
 * injects the views, sets the start date to today at midnight and wires three listeners. The date
 * picker accepts a day only if it is not after today and not more than two months before it.
 * Submit checks the length (3 to 7) and then the cycle (15 to 70), shows one warning at a time,
 * and on success writes the three values, returns them with result code 200 and finishes.
 */
package com.zenlevio.ui.more;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.common.utils.MLDialog;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;

import java.util.Calendar;

import org.apache.commons.lang3.math.NumberUtils;

@ContentView(R.layout.activity_period_setting)
public class PeriodSettingActivity extends BaseActivity {

	
	@ViewInject(R.id.start_date_btn)
	private Button startDateBtn;
	@ViewInject(R.id.continued_date_edit)
	private EditText continuedDateEdit;
	@ViewInject(R.id.cycle_date_edit)
	private EditText cycleDateEdit;
	
	@ViewInject(R.id.submit_btn)
	private Button submitBtn;
	
	/**
	 * The chosen start date at midnight; it starts as today and is replaced only by an accepted
	 * pick, and its millis are what submit saves.
	 */
	private Calendar currentCalendar;
	
	@ViewInject(android.R.id.title)
	private TextView titleText;
	@ViewInject(R.id.back_btn)
	private Button backBtn;
	
	/**
	 * Reset to false each time the picker opens and set true on the first onDateSet, so any later
	 * callback from the same dialog is ignored.
	 */
	private boolean isSelected = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills every @ViewInject field; it must run before any of those fields is used below.
		ViewUtils.inject(this);
		
		currentCalendar = Calendar.getInstance();
		currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
		currentCalendar.set(Calendar.MINUTE, 0);
		currentCalendar.set(Calendar.SECOND, 0);
		currentCalendar.set(Calendar.MILLISECOND, 0);
		// A fixed copy of today at midnight, so accepting a pick into currentCalendar does not
		// move the bounds the picker checks against.
		final Calendar todayCalendar = (Calendar) currentCalendar.clone();
		

		int year = currentCalendar.get(Calendar.YEAR);
		int month = currentCalendar.get(Calendar.MONTH);
		int dayOfMonth = currentCalendar.get(Calendar.DAY_OF_MONTH);
		// Calendar months are zero-based, hence +1; nothing is zero-padded, so the fifth of March
		// shows as month 3 and day 5.
		startDateBtn.setText(year+"-"+(month+1)+"-"+dayOfMonth);
		startDateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSelected = false;
				// The dialog always opens on the day captured when onCreate ran, not on the last
				// accepted pick.
				DatePickerDialog dg  = new DatePickerDialog(PeriodSettingActivity.this, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker picker, int selectedYear,int selectedMonth, int selectedDay) {
						if(!isSelected){
							isSelected = true;
							// Cleared to midnight like todayCalendar, so the checks compare dates
							// only; picking today is not "before" and passes.
							Calendar selectedCalendar = Calendar.getInstance();
							selectedCalendar.set(Calendar.YEAR, selectedYear);
							selectedCalendar.set(Calendar.MONTH, selectedMonth);
							selectedCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
							selectedCalendar.set(Calendar.HOUR_OF_DAY, 0);
							selectedCalendar.set(Calendar.MINUTE, 0);
							selectedCalendar.set(Calendar.SECOND, 0);
							selectedCalendar.set(Calendar.MILLISECOND, 0);
							
							//如果选择的时间点落在当前时间之后
							if(todayCalendar.before(selectedCalendar)){
								MLDialog.showDialog(PeriodSettingActivity.this, 
										R.string.message_title, 
										getString(R.string.period_start_date_warn));
							}
							else
							{
								// The latest "today" the pick allows is the pick plus two months;
								// with a pick on the 10th, today on the 10th two months later
								// passes, and one day later fails.
								Calendar maxCalendar = Calendar.getInstance();
								maxCalendar.setTimeInMillis(selectedCalendar.getTimeInMillis());
								maxCalendar.add(Calendar.MONTH, 2);
								//如果选择的时间早于当前时间超过2个月
								if(todayCalendar.after(maxCalendar)){
									MLDialog.showDialog(PeriodSettingActivity.this, 
											R.string.message_title, 
											getString(R.string.period_start_date_warn));
								}else{
									// Only an accepted pick changes the stored date and the label;
									// a rejected one keeps the previous value.
									currentCalendar.setTimeInMillis(selectedCalendar.getTimeInMillis());
									startDateBtn.setText(selectedYear+"-"+(selectedMonth+1)+"-"+selectedDay);
								}
								
							}
							
						}
					}
				}, year, month, dayOfMonth);
				dg.show();
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// NumberUtils.toInt gives 0 for empty or non-numeric text, so a blank field fails
				// the 3 to 7 check.
				int continuedDate = NumberUtils.toInt(continuedDateEdit.getText().toString());
				if(continuedDate<3 || continuedDate>7){
					MLDialog.showDialog(PeriodSettingActivity.this, 
							R.string.message_title, 
							getString(R.string.period_continued_date_warn));
					
				}else{
					// Checked only once the length is valid; both bounds 15 and 70 are allowed.
					int cycleDate = NumberUtils.toInt(cycleDateEdit.getText().toString());
					if(cycleDate<15 || cycleDate>70){
						MLDialog.showDialog(PeriodSettingActivity.this, 
								R.string.message_title, 
								getString(R.string.period_cycle_date_warn));
						
					}else{
						
						if(currentCalendar == null){
							MLDialog.showDialog(PeriodSettingActivity.this, 
									R.string.message_title, 
									getString(R.string.period_start_date_warn));
						}else{
							// commit writes synchronously before the result is returned; the keys
							// match the extras added below.
							SharedPreferences sp = Utils.getSharedPreferences(PeriodSettingActivity.this);
							sp
							.edit()
							.putLong("period_start_date", currentCalendar.getTimeInMillis())
							.putInt("period_continued_date", continuedDate)
							.putInt("period_cycle_date", cycleDate)
							.commit();
							
							// The launching Intent is reused as the result, and the caller
							// receives code 200 in onActivityResult.
							Intent intent = getIntent();
							intent.putExtra("period_start_date", currentCalendar.getTimeInMillis());
							intent.putExtra("period_continued_date", continuedDate);
							intent.putExtra("period_cycle_date", cycleDate);
							setResult(200,intent);
							finish();
						}
						
					}
				}
			}
		});
		

		titleText.setText(R.string.period_setting);
		backBtn.setVisibility(View.VISIBLE);
		
		// Back finishes without setResult, so the caller gets RESULT_CANCELED and no extras.
		backBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				PeriodSettingActivity.this.finish();
			}
		});
		
	}

	
	
}
