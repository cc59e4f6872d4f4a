// Stand-in for CalendarView (com.haibin.calendarview), which no registry here serves: a month
// grid that draws each day through hooks a subclass overrides: h() prepares paints, k() draws a
// cell's background, n() the selected day, l() a marked day that is not selected and m() the
// number.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class MonthView extends BaseMonthView {

    public MonthView(Context context) {
        super(context);
    }

    /** Prepares paints and drawers before a draw. */
    public void h() {
    }

    public void k(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
    }

    public void l(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + q / 2f, y + p - p / 8f, p / 20f, i);
    }

    public void m(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        android.graphics.Paint paint = isSelected ? k : calendar.isCurrentDay() ? l : calendar.isCurrentMonth() ? b : c;
        canvas.drawText(String.valueOf(calendar.getDay()), x + q / 2f, y + r, paint);
    }

    public void n(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + q / 2f, y + p / 2f, Math.min(q, p) / 2.5f, i);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (o.isEmpty()) {
            return;
        }
        measureCells();
        h();
        for (int index = 0; index < o.size(); index++) {
            Calendar day = o.get(index);
            int x = (index % 7) * q;
            int y = (index / 7) * p;
            boolean hasScheme = day.hasScheme();
            boolean selected = a != null && day.equals(a.m0);
            k(canvas, day, x, y, hasScheme);
            if (selected) {
                n(canvas, day, x, y, hasScheme);
            }
            if (hasScheme && !selected) {
                l(canvas, day, x, y, hasScheme);
            }
            m(canvas, day, x, y, hasScheme, selected);
        }
    }
}
