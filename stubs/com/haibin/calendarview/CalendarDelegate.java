// Stand-in for CalendarView (com.haibin.calendarview), which no registry here serves: the state
// shared by a CalendarView and its month, week and year views (range, selected and shown day,
// marks, style, per-day pictures and moods, listeners).
package com.haibin.calendarview;

import android.graphics.Bitmap;

import java.util.Map;

public final class CalendarDelegate {
    /** The style the views draw with. */
    public CalendarStyle f = new CalendarStyle();
    /** Pictures by day start (millis), for ItemShowType.PICTURE. */
    public Map<Long, Bitmap> g;
    /** Moods by day, for ItemShowType.MOOD. */
    public Map<?, ?> moodMap;
    /** The selected day. */
    public Calendar m0;
    /** The day whose month (or week) is shown. */
    public Calendar indexCalendar;
    public final Calendar currentDate;
    public int minYear = 1971;
    public int minYearMonth = 1;
    public int maxYear = 2055;
    public int maxYearMonth = 12;
    /** 0: a day is selected whenever it is shown; otherwise only on a tap. */
    public int selectMode;
    public boolean isShowYearSelectedLayout;
    /** First day of the week, as java.util.Calendar numbers it (1 Sunday, 2 Monday, 7 Saturday). */
    public int weekStart = java.util.Calendar.SUNDAY;
    public int itemHeight;
    /** Marked days by Calendar.toString(). */
    public Map<String, Calendar> schemes;
    public CalendarView.OnCalendarSelectListener calendarSelectListener;
    public CalendarView.OnMonthChangeListener monthChangeListener;
    public CalendarView.OnYearChangeListener yearChangeListener;

    public CalendarDelegate() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        currentDate = day(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        m0 = currentDate;
        indexCalendar = currentDate;
    }

    public CalendarStyle getShowConfig() {
        return f;
    }

    public Calendar getSelectedCalendar() {
        return m0;
    }

    public void setSelectedCalendar(Calendar calendar) {
        m0 = calendar;
    }

    public Map<Long, Bitmap> getThumbMap() {
        return g;
    }

    public void setThumbMap(Map<Long, Bitmap> map) {
        g = map;
    }

    /** A day of the calendar, with today's and the shown month's flags and its marks filled in. */
    public Calendar day(int year, int month, int dayOfMonth) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(dayOfMonth);
        decorate(c);
        return c;
    }

    void decorate(Calendar c) {
        if (currentDate != null) {
            c.setCurrentDay(c.equals(currentDate));
        }
        if (indexCalendar != null) {
            c.setCurrentMonth(c.isSameMonth(indexCalendar));
        }
        Calendar marked = schemes == null ? null : schemes.get(c.toString());
        c.setScheme(marked == null ? null : marked.getScheme());
        c.setSchemeColor(marked == null ? 0 : marked.getSchemeColor());
        c.setSchemes(marked == null ? null : marked.getSchemes());
    }

    /** The 42 days (six weeks) of the grid that shows the given month. */
    public java.util.List<Calendar> monthDays(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int lead = (c.get(java.util.Calendar.DAY_OF_WEEK) - weekStart + 7) % 7;
        c.add(java.util.Calendar.DAY_OF_MONTH, -lead);
        java.util.List<Calendar> days = new java.util.ArrayList<>(42);
        for (int i = 0; i < 42; i++) {
            Calendar d = day(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                    c.get(java.util.Calendar.DAY_OF_MONTH));
            d.setCurrentMonth(d.getYear() == year && d.getMonth() == month);
            days.add(d);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /** The seven days of the week that holds the given day. */
    public java.util.List<Calendar> weekDays(Calendar day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(day.getYear(), day.getMonth() - 1, day.getDay());
        int lead = (c.get(java.util.Calendar.DAY_OF_WEEK) - weekStart + 7) % 7;
        c.add(java.util.Calendar.DAY_OF_MONTH, -lead);
        java.util.List<Calendar> days = new java.util.ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            days.add(day(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                    c.get(java.util.Calendar.DAY_OF_MONTH)));
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }
}
