/*
 * Immutable month-and-year pair; MonthView.init shows it as the title, adding one to the 0-based
 * month, so month 11 displays as 12月.
 */
package com.zenlevio.ui.calendarview;

/**
 * The month shown by a MonthView; month is 0-based as in Calendar.MONTH.
 */
public class MonthDescriptor {

    private final int month;
    private final int year;

    public MonthDescriptor(int month, int year) {
        this.month = month;
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
