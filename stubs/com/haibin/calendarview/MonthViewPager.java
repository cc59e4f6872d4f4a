// Stand-in for CalendarView (com.haibin.calendarview), which no registry here serves: the month
// part of a CalendarView. It shows one month at a time, the one of the delegate's index day.
package com.haibin.calendarview;

import android.content.Context;
import android.widget.FrameLayout;

public final class MonthViewPager extends FrameLayout {
    public final CalendarDelegate delegate;
    public final BaseMonthView monthView;
    /** The layout that folds the month into a week, when there is one. */
    public CalendarLayout N2;
    /** The week part of the same CalendarView. */
    public WeekViewPager O2;
    /** A page change is under way that the code started itself. */
    public boolean Q2;

    public MonthViewPager(Context context, CalendarDelegate delegate, BaseMonthView monthView) {
        super(context);
        this.delegate = delegate;
        this.monthView = monthView;
        monthView.a = delegate;
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        A(delegate.indexCalendar.getYear(), delegate.indexCalendar.getMonth());
    }

    /** Shows the given month. */
    public void A(int year, int month) {
        monthView.setup(year, month);
        if (delegate.monthChangeListener != null) {
            delegate.monthChangeListener.onMonthChange(year, month);
        }
    }

    /** Shows the month at the given index, counted from the delegate's first month. */
    public void w(int item, boolean smoothScroll) {
        int months = item + delegate.minYearMonth - 1;
        A(delegate.minYear + months / 12, months % 12 + 1);
    }

    /** Redraws after the selection changed. */
    public void B() {
        monthView.updateItems();
    }

    /** Redraws after the style or what a day shows changed. */
    public void C() {
        monthView.updateItems();
        monthView.requestLayout();
    }

    /** Redraws after the pictures or moods of the days changed. */
    public void updateMonthItems() {
        monthView.updateItems();
    }
}
