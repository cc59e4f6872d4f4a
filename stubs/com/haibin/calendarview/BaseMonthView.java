// Stand-in for CalendarView (com.haibin.calendarview), which no registry here serves: a view of
// the six weeks that show one month.
package com.haibin.calendarview;

import android.content.Context;

public abstract class BaseMonthView extends BaseView {
    public int year;
    public int month;

    public BaseMonthView(Context context) {
        super(context);
    }

    @Override
    int rows() {
        return 6;
    }

    /** Shows the given month. */
    public void setup(int year, int month) {
        this.year = year;
        this.month = month;
        updateItems();
    }

    /** Rebuilds the days (marks, today, selection) and redraws. */
    public void updateItems() {
        if (a == null || year == 0) {
            return;
        }
        o = a.monthDays(year, month);
        y = o.indexOf(a.m0);
        invalidate();
    }
}
