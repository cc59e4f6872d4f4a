// Stand-in for CalendarView (com.haibin.calendarview), which no registry here serves: a month
// calendar with a folded week row and a year overview. The month, week and year views are the
// classes the layout names in app:month_view, app:week_view and app:year_view (as the library
// does), else plain ones. Tapping a day selects it and tells the select listener.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;

public class CalendarView extends LinearLayout {

    /** Told when a day is selected; isClick is true for a tap. */
    public interface OnCalendarSelectListener {
        void n(Calendar calendar, boolean isClick);
    }

    /** Told when the shown month changes. */
    public interface OnMonthChangeListener {
        default void onMonthChange(int year, int month) {
        }
    }

    /** Told when the year overview shows another year. */
    public interface OnYearChangeListener {
        void o(int year);
    }

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    public final CalendarDelegate a = new CalendarDelegate();
    public final MonthViewPager b;
    public final WeekViewPager c;
    /** The year overview, shown over the month while a year is picked. */
    public final LinearLayout e;
    private final String yearViewClass;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String monthViewClass = attrs == null ? null : attrs.getAttributeValue(RES_AUTO, "month_view");
        String weekViewClass = attrs == null ? null : attrs.getAttributeValue(RES_AUTO, "week_view");
        yearViewClass = attrs == null ? null : attrs.getAttributeValue(RES_AUTO, "year_view");
        BaseMonthView monthView = create(context, monthViewClass, BaseMonthView.class);
        BaseWeekView weekView = create(context, weekViewClass, BaseWeekView.class);
        b = new MonthViewPager(context, a, monthView != null ? monthView : new MonthView(context) {
        });
        c = new WeekViewPager(context, a, weekView != null ? weekView : new WeekView(context) {
        });
        b.O2 = c;
        c.setVisibility(GONE);
        e = new LinearLayout(context);
        e.setOrientation(VERTICAL);
        e.setVisibility(GONE);
        addView(c, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(b, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(e, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static <T> T create(Context context, String className, Class<T> type) {
        if (className == null || className.isEmpty()) {
            return null;
        }
        try {
            return type.cast(Class.forName(className).getConstructor(Context.class).newInstance(context));
        } catch (ReflectiveOperationException | ClassCastException ex) {
            return null;
        }
    }

    public CalendarDelegate getDelegate() {
        return a;
    }

    public void setCalendarItemHeight(int height) {
        a.itemHeight = height;
        b.monthView.requestLayout();
        c.weekView.requestLayout();
    }

    /** Rebuilds the month and week after a change of size or range. */
    public void f() {
        b.C();
        c.updateWeekItems();
    }

    /** Applies a style; with redraw the views are drawn again at once. */
    public void j(CalendarStyle style, boolean redraw) {
        a.f = style;
        if (redraw) {
            b.C();
            c.updateWeekItems();
            for (int i = 0; i < e.getChildCount(); i++) {
                e.getChildAt(i).invalidate();
            }
        }
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        a.calendarSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        a.monthChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        a.yearChangeListener = listener;
    }

    public int getCurYear() {
        return a.currentDate.getYear();
    }

    public int getCurMonth() {
        return a.currentDate.getMonth();
    }

    public int getCurDay() {
        return a.currentDate.getDay();
    }

    public Calendar getSelectedCalendar() {
        return a.m0;
    }

    /** Marks the given days (keyed by Calendar.toString()) and redraws. */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        a.schemes = schemes;
        a.m0 = a.day(a.m0.getYear(), a.m0.getMonth(), a.m0.getDay());
        b.updateMonthItems();
        c.updateWeekItems();
    }

    /** Selects the given day and shows its month. */
    public void d(int year, int month, int day) {
        select(a.day(year, month, day));
    }

    /** Selects today and shows its month. */
    public void e() {
        select(a.day(a.currentDate.getYear(), a.currentDate.getMonth(), a.currentDate.getDay()));
    }

    private void select(Calendar day) {
        a.indexCalendar = day;
        a.m0 = a.day(day.getYear(), day.getMonth(), day.getDay());
        b.A(day.getYear(), day.getMonth());
        c.z(day);
        if (a.calendarSelectListener != null) {
            a.calendarSelectListener.n(a.m0, false);
        }
    }

    /** Weeks start on Monday. */
    public void g() {
        setWeekStart(java.util.Calendar.MONDAY);
    }

    /** Weeks start on Saturday. */
    public void h() {
        setWeekStart(java.util.Calendar.SATURDAY);
    }

    /** Weeks start on Sunday. */
    public void i() {
        setWeekStart(java.util.Calendar.SUNDAY);
    }

    private void setWeekStart(int weekStart) {
        if (a.weekStart == weekStart) {
            return;
        }
        a.weekStart = weekStart;
        b.updateMonthItems();
        c.updateWeekItems();
    }

    /** Shows the year overview of the given year, its twelve months one under another. */
    public void showYearSelectLayout(int year) {
        e.removeAllViews();
        for (int month = 1; month <= 12; month++) {
            YearView view = create(getContext(), yearViewClass, YearView.class);
            if (view == null) {
                view = new YearView(getContext()) {
                };
            }
            view.a = a;
            view.setup(year, month);
            final int item = month + (year - a.minYear) * 12 - a.minYearMonth;
            view.setOnClickListener(v -> a(item));
            e.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        a.isShowYearSelectedLayout = true;
        e.setVisibility(VISIBLE);
        b.setVisibility(GONE);
        c.setVisibility(GONE);
        if (a.yearChangeListener != null) {
            a.yearChangeListener.o(year);
        }
    }

    /** Closes the year overview and shows the month at the given index. */
    public void a(int item) {
        e.setVisibility(GONE);
        a.isShowYearSelectedLayout = false;
        b.setVisibility(VISIBLE);
        b.w(item, false);
    }
}
