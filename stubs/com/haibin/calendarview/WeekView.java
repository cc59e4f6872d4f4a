// Stand-in for CalendarView (com.haibin.calendarview), which no registry here serves: a week row
// that draws each day through hooks a subclass overrides: g() prepares paints, k() draws the
// selected day's background, j() a marked day and l() the number.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class WeekView extends BaseWeekView {

    public WeekView(Context context) {
        super(context);
    }

    public void g() {
    }

    public void j(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        canvas.drawCircle(x + q / 2f, p - p / 8f, p / 20f, i);
    }

    public void k(Canvas canvas, int x) {
        canvas.drawCircle(x + q / 2f, p / 2f, Math.min(q, p) / 2.5f, i);
    }

    public void l(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        android.graphics.Paint paint = isSelected ? k : calendar.isCurrentDay() ? l : calendar.isCurrentMonth() ? b : c;
        canvas.drawText(String.valueOf(calendar.getDay()), x + q / 2f, r, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (o.isEmpty()) {
            return;
        }
        measureCells();
        g();
        for (int index = 0; index < o.size(); index++) {
            Calendar day = o.get(index);
            int x = index * q;
            boolean hasScheme = day.hasScheme();
            boolean selected = a != null && day.equals(a.m0);
            if (selected) {
                k(canvas, x);
            }
            if (hasScheme) {
                j(canvas, day, x, hasScheme);
            }
            l(canvas, day, x, hasScheme, selected);
        }
    }
}
