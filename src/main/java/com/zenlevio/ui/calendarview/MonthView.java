/*
 * Builds its whole hierarchy in the constructor: a title row, a weekday header row and a vertical
 * container for weeks. initWeekdayHeader and init clear and refill those rows, so both may be
 * called again to redraw. The view never changes month by itself; that is left to the listeners
 * the caller attaches to the two buttons.
 */
package com.zenlevio.ui.calendarview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * A month calendar built in code: a title between previous/next buttons, a weekday header and one
 * row of day cells per week, each cell coloured by its show type.
 */
public class MonthView extends LinearLayout {

    /** Indexed by MonthCellDescriptor.SHOW_TYPE_*: safe, menstruation, ovulation period, ovulation day. */
    private static final int[] SHOW_TYPE_COLORS = {0xFFE6F4EA, 0xFFF6B8C0, 0xFFFFE0A8, 0xFFFFB74D};
    private static final int TEXT_COLOR = 0xFF333333;
    private static final int OTHER_MONTH_TEXT_COLOR = 0xFFA0A0A0;

    private final Button leftBtn;
    private final Button rightBtn;
    private final TextView titleText;
    private final LinearLayout headerRow;
    private final LinearLayout weekRows;

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        leftBtn = new Button(context);
        leftBtn.setText("<");
        titleRow.addView(leftBtn);
        // The title is a weight-1 cell, so it takes all the width the two buttons leave and
        // centres its text between them.
        titleText = addCell(titleRow, null);
        rightBtn = new Button(context);
        rightBtn.setText(">");
        titleRow.addView(rightBtn);
        addView(titleRow);
        headerRow = new LinearLayout(context);
        addView(headerRow);
        weekRows = new LinearLayout(context);
        weekRows.setOrientation(VERTICAL);
        addView(weekRows);
    }

    private TextView addCell(LinearLayout row, CharSequence text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(TEXT_COLOR);
        // 8 dp converted to pixels, e.g. 16 px at density 2.0, so cells keep the same physical
        // height on every screen.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        // Width 0 with weight 1 splits a row evenly, so seven cells each get a seventh; the 1 px
        // margins leave gaps between coloured backgrounds.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(1, 1, 1, 1);
        row.addView(cell, params);
        return cell;
    }

    public void setLeftBtnOnClickListener(View.OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    public void setRightBtnOnClickListener(View.OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }

    /**
     * Fills the weekday header, starting on the first weekday of today's calendar.
     */
    public void initWeekdayHeader(DateFormat weekdayNameFormat, Calendar today) {
        headerRow.removeAllViews();
        // Cloned so the caller's calendar is not moved.
        Calendar cal = (Calendar) today.clone();
        // Moves to the locale's first weekday within the same week, e.g. Sunday when today is a
        // Wednesday and weeks start on Sunday; the loop then steps one day at a time to collect
        // seven names.
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        for (int i = 0; i < 7; i++) {
            addCell(headerRow, weekdayNameFormat.format(cal.getTime()));
            cal.add(Calendar.DATE, 1);
        }
    }

    /**
     * Shows the month's title and one row per week of cells. The last argument is not used.
     */
    public void init(MonthDescriptor month, List<List<MonthCellDescriptor>> cells, boolean displayOnly) {
        titleText.setText(month.getYear() + "年" + (month.getMonth() + 1) + "月");
        // Old rows are removed first, so calling init for another month replaces the grid instead
        // of appending to it.
        weekRows.removeAllViews();
        for (List<MonthCellDescriptor> week : cells) {
            LinearLayout row = new LinearLayout(getContext());
            for (MonthCellDescriptor cell : week) {
                TextView dayText = addCell(row, String.valueOf(cell.getValue()));
                // getShowType() indexes SHOW_TYPE_COLORS directly, so it must be 0 to 3; any other
                // value throws ArrayIndexOutOfBoundsException.
                dayText.setBackgroundColor(SHOW_TYPE_COLORS[cell.getShowType()]);
                if (!cell.isCurrentMonth()) {
                    // Set after addCell has applied TEXT_COLOR, so this grey replaces it for days
                    // outside the shown month.
                    dayText.setTextColor(OTHER_MONTH_TEXT_COLOR);
                }
                if (cell.isToday()) {
                    dayText.setTypeface(Typeface.DEFAULT_BOLD);
                    // The underline flag is OR-ed in so the paint's existing flags are kept.
                    dayText.setPaintFlags(dayText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
            }
            weekRows.addView(row);
        }
    }
}
