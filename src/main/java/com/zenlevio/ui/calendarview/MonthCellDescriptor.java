/*
 * Describes one calendar cell: its day number, whether it lies in the displayed month, whether it
 * is today, and a SHOW_TYPE code for how the day is marked. Every field is set once in the
 * constructor and only read afterwards.
 */
package com.zenlevio.ui.calendarview;

public class MonthCellDescriptor {

    private final int value;
    private boolean isCurrentMonth;
    private boolean isToday;

    /**
     * These are the expected values for showType; the constructor does not check them.
     */
    public static final int SHOW_TYPE_SAFETY = 0;
    public static final int SHOW_TYPE_MENSTRUATION = 1;
    public static final int SHOW_TYPE_OVULATION = 2;
    public static final int SHOW_TYPE_OVULATION_DAY = 3;
    private int showType;

    public MonthCellDescriptor(int value, boolean isCurrentMonth, boolean isToday, int showType) {
        this.value = value;
        this.isCurrentMonth = isCurrentMonth;
        this.isToday = isToday;
        this.showType = showType;
    }

    public int getValue() {
        return value;
    }

    public boolean isCurrentMonth() {
        return isCurrentMonth;
    }

    public boolean isToday() {
        return isToday;
    }

    public int getShowType() {
        return showType;
    }
}
