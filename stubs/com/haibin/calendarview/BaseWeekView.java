// Stand-in for CalendarView (com.haibin.calendarview), which no registry here serves: a view of
// the seven days of one week.
package com.haibin.calendarview;

import android.content.Context;

public abstract class BaseWeekView extends BaseView {

    public BaseWeekView(Context context) {
        super(context);
    }

    @Override
    int rows() {
        return 1;
    }

    /** Shows the week that holds the given day. */
    public void setup(Calendar day) {
        if (a == null || day == null) {
            return;
        }
        o = a.weekDays(day);
        y = o.indexOf(a.m0);
        invalidate();
    }
}
