// Stand-in for CalendarView (com.haibin.calendarview), which no registry here serves: the week
// part of a CalendarView (shown while the month is folded): the week of the delegate's index day.
package com.haibin.calendarview;

import android.content.Context;
import android.widget.FrameLayout;

public final class WeekViewPager extends FrameLayout {
    public final CalendarDelegate delegate;
    public final BaseWeekView weekView;

    public WeekViewPager(Context context, CalendarDelegate delegate, BaseWeekView weekView) {
        super(context);
        this.delegate = delegate;
        this.weekView = weekView;
        weekView.a = delegate;
        addView(weekView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        weekView.setup(delegate.indexCalendar);
    }

    /** Shows the week that holds the given day. */
    public void z(Calendar calendar) {
        weekView.setup(calendar);
    }

    /** Redraws after the selection changed. */
    public void A() {
        weekView.setup(delegate.indexCalendar);
    }

    /** Redraws after the pictures or moods of the days changed. */
    public void updateWeekItems() {
        weekView.setup(delegate.indexCalendar);
    }
}
