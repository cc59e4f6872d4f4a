// Stand-in for CalendarView (com.haibin.calendarview), which no registry here serves: the colours
// and options the app's copy of the calendar draws with, filled in by the theme
// (ThemeColors.getCalendarStyle) and read by the month, week and year views and their drawers.
package com.haibin.calendarview;

public final class CalendarStyle {
    /** Holidays are shown (a holiday region is set). */
    public boolean a;
    /** Mark (dot) colour. */
    public int b;
    public int c;
    /** Day number of the current month. */
    public int d;
    /** Day number outside the current month. */
    public int e;
    /** Accent: the selected day's circle. */
    public int f;
    /** Text on the selected day. */
    public int g;
    /** Today's number. */
    public int h;
    /** Label under the number (holiday, lunar). */
    public int i;
    public int j;
    /** Header text. */
    public int k;
    public int l;
    public int m;
    public int n;
    public int o;
    /** Today's number over a picture. */
    public int p;
    /** Number over a picture. */
    public int q;
    /** Circle behind a day without a picture. */
    public int r;
    /** Alpha of an unselected day's circle, 0 to 255. */
    public int s = 255;
    /** Number of a marked day. */
    public int t;
    /** What a day cell shows. */
    public ItemShowType u = ItemShowType.NORMAL;
}
