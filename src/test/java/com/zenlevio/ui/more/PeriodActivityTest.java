/*
 * Tests drive the period assistant with Robolectric: the way in from the More tab, the settings
 * screen's checks, and the calendar drawn from what was saved. Helpers choose dates through the
 * screen's own DatePickerDialog, fill both fields and submit, then idle the main looper so any
 * warning dialog or finish has happened before the next assertion. warning() reads the newest
 * alert and dismisses it. A warning must be read this way before the next pick or submit, or a
 * later call could report the old dialog again. dayType rebuilds each day's expected kind
 * independently, and assertMonth compares every drawn cell against it.
 */
package com.zenlevio.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlevio.TestSupport;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.ui.MainActivity;
import com.zenlevio.ui.R;
import com.zenlevio.ui.calendarview.MonthCellDescriptor;
import com.zenlevio.ui.calendarview.MonthView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

/**
 * The period assistant opened from the More tab, its settings screen and the calendar it draws.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodActivityTest {

	/** MonthView's cell colours: safe day, menstruation, ovulation period, ovulation day. */
	private static final int[] COLORS = {0xFFE6F4EA, 0xFFF6B8C0, 0xFFFFE0A8, 0xFFFFB74D};
	/**
	 * One day in milliseconds. dayType divides by it and rounds, so a day made 23 or 25 hours long
	 * by a daylight-saving change still counts as one day.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Today at midnight, moved by the given number of days. Dates picked and stored are compared
	 * with this value, so any time of day would break the equality checks.
	 */
	private static Calendar daysFromToday(int days) {
		Calendar c = Calendar.getInstance();
		// The six-field set keeps today's date but zeroes the time of day. MILLISECOND is not one
		// of those fields, so the next line clears it separately.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, days);
		return c;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The date as the start button shows it, with a 1-based month and no zero padding, for example
	 * 2024-3-5.
	 */
	private static String dateText(Calendar c) {
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	/** The message of a warning shown since the last call (then closed), or null. */
	private static String warning() {
		// DatePickerDialog is a subclass of AlertDialog, so the picker can be the latest alert.
		// The picker, no dialog at all, or one already dismissed all count as no warning.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || dialog instanceof DatePickerDialog || !dialog.isShowing()) {
			return null;
		}
		// Dismissing here means a later call made without a new dialog returns null rather than
		// the same message again.
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Going through the button and the real picker lets the screen's own listener check the date.
	 * The idle runs posted work, so a warning is already showing when the caller reads it.
	 */
	private static void pick(PeriodSettingActivity setting, Calendar date) {
		setting.findViewById(R.id.start_date_btn).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Both fields are set every time, so values from an earlier submit never carry over into this
	 * one.
	 */
	private static void submit(PeriodSettingActivity setting, String duration, String cycle) {
		((EditText) setting.findViewById(R.id.continued_date_edit)).setText(duration);
		((EditText) setting.findViewById(R.id.cycle_date_edit)).setText(cycle);
		setting.findViewById(R.id.submit_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What a reader of the rules expects for a day: menstruation from each start, ovulation day 14 days before the next start, ovulation period 10 to 19 days before it. */
	private static int dayType(Calendar day, long start, int duration, int cycle) {
		// Whole days since the start, reduced into 0..cycle-1. floorMod also wraps days before the
		// start: with a 28-day cycle, 5 days before the start gives -5, which becomes 23.
		int inCycle = Math.floorMod((int) Math.round((day.getTimeInMillis() - start) / (double) DAY), cycle);
		// Menstruation is tested first, so it wins over ovulation. With duration 7 and cycle 20,
		// day 6 has 14 days to the next start but is still menstruation.
		if (inCycle < duration) {
			return MonthCellDescriptor.SHOW_TYPE_MENSTRUATION;
		}
		// With cycle 28: day 14 leaves 14, the ovulation day. Days 9 to 18 leave 19 down to 10,
		// the ovulation period. Day 20 leaves 8, a safe day.
		int beforeNext = cycle - inCycle;
		return beforeNext == 14 ? MonthCellDescriptor.SHOW_TYPE_OVULATION_DAY
				: beforeNext >= 10 && beforeNext <= 19 ? MonthCellDescriptor.SHOW_TYPE_OVULATION : MonthCellDescriptor.SHOW_TYPE_SAFETY;
	}

	/** Checks the calendar shows the month monthsFromNow away: title, whole weeks of days, today marked, each day's type. */
	private static void assertMonth(PeriodActivity period, int monthsFromNow, long start, int duration, int cycle) {
		// Child 0 of MonthView is the title row, whose middle child holds the month text. Child 2
		// is the grid of week rows.
		MonthView monthView = (MonthView) period.findViewById(R.id.monthView);
		Calendar day = daysFromToday(0);
		// Starts from the 1st of the month monthsFromNow away, so the title and the first week can
		// be derived from it.
		day.set(Calendar.DAY_OF_MONTH, 1);
		day.add(Calendar.MONTH, monthsFromNow);
		int month = day.get(Calendar.MONTH);
		assertEquals(day.get(Calendar.YEAR) + "年" + (month + 1) + "月",
				((TextView) ((ViewGroup) monthView.getChildAt(0)).getChildAt(1)).getText().toString());
		// Steps back to the locale's first day of the week, so the first cell can belong to the
		// previous month.
		while (day.get(Calendar.DAY_OF_WEEK) != day.getFirstDayOfWeek()) {
			day.add(Calendar.DATE, -1);
		}
		// Only the cell whose midnight equals today's is expected in bold.
		long today = daysFromToday(0).getTimeInMillis();
		ViewGroup weeks = (ViewGroup) monthView.getChildAt(2);
		for (int w = 0; w < weeks.getChildCount(); w++) {
			ViewGroup week = (ViewGroup) weeks.getChildAt(w);
			assertEquals(7, week.getChildCount());
			for (int d = 0; d < 7; d++) {
				TextView cell = (TextView) week.getChildAt(d);
				// The cell's date prefixes every failure message, so a wrong cell is easy to spot.
				String at = day.getTime() + ": ";
				assertEquals(at, String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cell.getText().toString());
				assertEquals(at, day.getTimeInMillis() == today, cell.getTypeface() == Typeface.DEFAULT_BOLD);
				// A start of -1 means nothing is stored, so every cell is expected to be a safe
				// day.
				int type = start > 0 ? dayType(day, start, duration, cycle) : MonthCellDescriptor.SHOW_TYPE_SAFETY;
				// COLORS is indexed by the type constant, so the constants must match its order.
				assertEquals(at, COLORS[type], ((ColorDrawable) cell.getBackground()).getColor());
				day.add(Calendar.DATE, 1);
			}
		}
		// After the grid, the cursor has left the month, yet a week back it is still inside it. So
		// the grid neither stops early nor adds a whole week after the month.
		assertTrue(day.get(Calendar.MONTH) != month);
		day.add(Calendar.DATE, -7);
		assertEquals(month, day.get(Calendar.MONTH));
	}

	private static void assertNextDays(PeriodActivity period, int daysSinceStart, int cycle) {
		// Days until the next start. With 20 days since the start and a cycle of 28, that is 8. On
		// a start day it is 28, never 0.
		int nextPeriod = cycle - Math.floorMod(daysSinceStart, cycle);
		// Ovulation is 14 days before the next start. 8 - 14 = -6, which wraps to 22. A result of
		// 0 wraps as well, so on the ovulation day itself the countdown points to the next one.
		int nextOvulation = nextPeriod - 14;
		if (nextOvulation <= 0) {
			nextOvulation += cycle;
		}
		assertEquals("距下次月经还有" + nextPeriod + "天", text(period, R.id.next_menstruation_text));
		assertEquals("距下次排卵日还有" + nextOvulation + "天", text(period, R.id.next_ovulation_text));
	}

	@Test
	public void periodAssistantWarnsThenSettingsAreCheckedSavedAndDrawn() {
		TestSupport.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The screen is built from the intent the More row starts, so the test covers the way in
		// from the tab.
		Intent intent = MoreFragmentTest.clickMoreRow(main, 1);
		PeriodActivity period = Robolectric.buildActivity(PeriodActivity.class, intent).setup().get();
		// Nothing is stored yet, so the screen shows the init warning and draws every day as safe.
		assertEquals(period.getString(R.string.period_init_warn), ShadowToast.getTextOfLatestToast());
		assertMonth(period, 0, -1, 0, 0);

		period.findViewById(R.id.right_btn).performClick();
		Intent settingIntent = shadowOf(period).getNextStartedActivity();
		PeriodSettingActivity setting = Robolectric.buildActivity(PeriodSettingActivity.class, settingIntent).setup().get();
		String startWarn = setting.getString(R.string.period_start_date_warn);
		// Tomorrow and a date three months back are both refused. The button still shows today, so
		// a refused pick keeps the earlier date.
		pick(setting, daysFromToday(1));
		assertEquals(startWarn, warning());
		Calendar old = daysFromToday(0);
		old.add(Calendar.MONTH, -3);
		pick(setting, old);
		assertEquals(startWarn, warning());
		assertEquals(dateText(daysFromToday(0)), text(setting, R.id.start_date_btn));
		Calendar start = daysFromToday(-20);
		pick(setting, start);
		assertNull(warning());
		assertEquals(dateText(start), text(setting, R.id.start_date_btn));
		// The duration 8 and the cycle 71 are each refused with their own warning. Only 5 and 28
		// finish the screen and store the three values.
		submit(setting, "8", "28");
		assertEquals(setting.getString(R.string.period_continued_date_warn), warning());
		submit(setting, "5", "71");
		assertEquals(setting.getString(R.string.period_cycle_date_warn), warning());
		submit(setting, "5", "28");
		assertTrue(setting.isFinishing());
		SharedPreferences prefs = Utils.getSharedPreferences(setting);
		assertEquals(start.getTimeInMillis(), prefs.getLong("period_start_date", -1));
		assertEquals(5, prefs.getInt("period_continued_date", -1));
		assertEquals(28, prefs.getInt("period_cycle_date", -1));

		// Robolectric does not deliver the settings screen's result to the period screen by
		// itself. receiveResult hands it over with the same request intent.
		shadowOf(period).receiveResult(settingIntent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(period, R.id.top_month_text));
		assertEquals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)), text(period, R.id.top_day_text));
		// The weekday uses the default locale, but the month is always the short English name in
		// capitals.
		assertEquals(now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()) + "/"
				+ now.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH).toUpperCase(Locale.getDefault()),
				text(period, R.id.top_week_text));
		// 20 days since the start with a 28-day cycle: 8 days to the next period and 22 to the
		// next ovulation day.
		assertNextDays(period, 20, 28);
		assertMonth(period, 0, start.getTimeInMillis(), 5, 28);
		ViewGroup titleRow = (ViewGroup) ((MonthView) period.findViewById(R.id.monthView)).getChildAt(0);
		// Title child 2 moves one month forward and child 0 one month back. From next month, two
		// steps back reach the previous month.
		titleRow.getChildAt(2).performClick();
		assertMonth(period, 1, start.getTimeInMillis(), 5, 28);
		titleRow.getChildAt(0).performClick();
		titleRow.getChildAt(0).performClick();
		assertMonth(period, -1, start.getTimeInMillis(), 5, 28);

		// Saved again while a later month shows, the countdowns still count from today.
		for (int i = 0; i < 4; i++) {
			titleRow.getChildAt(2).performClick();
		}
		period.findViewById(R.id.right_btn).performClick();
		settingIntent = shadowOf(period).getNextStartedActivity();
		setting = Robolectric.buildActivity(PeriodSettingActivity.class, settingIntent).setup().get();
		pick(setting, start);
		submit(setting, "5", "28");
		shadowOf(period).receiveResult(settingIntent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		assertNextDays(period, 20, 28);
	}

	@Test
	public void calendarDayTypesAndNextDaysAroundTheCycle() {
		TestSupport.server();
		// {days since the stored start, duration, cycle}: on a start day, the day before and on an
		// ovulation day, a start many cycles back, other durations and cycles
		int[][] cases = {{0, 5, 28}, {13, 5, 28}, {14, 5, 28}, {100, 3, 28}, {5, 7, 20}, {3, 7, 35}};
		SharedPreferences prefs = Utils.getSharedPreferences(RuntimeEnvironment.getApplication());
		// Each case rewrites the preferences with commit, which writes at once, so the freshly
		// built activity reads that case's values. {14, 5, 28} checks the ovulation-day wrap to
		// 28, and {100, 3, 28} reduces 100 to day 16, giving 12 and 26.
		for (int[] c : cases) {
			long start = daysFromToday(-c[0]).getTimeInMillis();
			prefs.edit().putLong("period_start_date", start).putInt("period_continued_date", c[1])
					.putInt("period_cycle_date", c[2]).commit();
			PeriodActivity period = Robolectric.buildActivity(PeriodActivity.class).setup().get();
			assertNextDays(period, c[0], c[2]);
			assertMonth(period, 0, start, c[1], c[2]);
		}
	}

	@Test
	public void settingsAcceptOnlyTheirLimits() {
		// Limits shown by the accepted and refused values below: the start must lie within the
		// last two months, the duration between 3 and 7, and the cycle between 15 and 70.
		TestSupport.server();
		PeriodSettingActivity setting = Robolectric.buildActivity(PeriodSettingActivity.class).setup().get();
		String startWarn = setting.getString(R.string.period_start_date_warn);
		Calendar tooOld = daysFromToday(0);
		tooOld.add(Calendar.MONTH, -2);
		tooOld.add(Calendar.DATE, -1);
		// Two months and one day back is refused, while two months less one day back is accepted.
		pick(setting, tooOld);
		assertEquals(startWarn, warning());
		Calendar oldest = daysFromToday(0);
		oldest.add(Calendar.MONTH, -2);
		oldest.add(Calendar.DATE, 1);
		pick(setting, oldest);
		assertNull(warning());
		assertEquals(dateText(oldest), text(setting, R.id.start_date_btn));
		pick(setting, daysFromToday(0));
		assertNull(warning());
		assertEquals(dateText(daysFromToday(0)), text(setting, R.id.start_date_btn));

		for (String duration : new String[] {"", "2", "8"}) {
			submit(setting, duration, "28");
			assertEquals(setting.getString(R.string.period_continued_date_warn), warning());
		}
		for (String cycle : new String[] {"", "14", "71"}) {
			submit(setting, "5", cycle);
			assertEquals(setting.getString(R.string.period_cycle_date_warn), warning());
		}
		assertFalse(setting.isFinishing());
		submit(setting, "3", "15");
		assertTrue(setting.isFinishing());
		// An accepted submit finishes with result code 200 and carries the three values as extras.
		assertEquals(200, shadowOf(setting).getResultCode());
		Intent result = shadowOf(setting).getResultIntent();
		assertEquals(daysFromToday(0).getTimeInMillis(), result.getLongExtra("period_start_date", -1));
		assertEquals(3, result.getIntExtra("period_continued_date", -1));
		assertEquals(15, result.getIntExtra("period_cycle_date", -1));

		// A fresh screen submitted without a pick still finishes, and 7 and 70, the upper limits,
		// are stored.
		setting = Robolectric.buildActivity(PeriodSettingActivity.class).setup().get();
		submit(setting, "7", "70");
		assertTrue(setting.isFinishing());
		assertEquals(7, Utils.getSharedPreferences(setting).getInt("period_continued_date", -1));
		assertEquals(70, Utils.getSharedPreferences(setting).getInt("period_cycle_date", -1));
	}
}
