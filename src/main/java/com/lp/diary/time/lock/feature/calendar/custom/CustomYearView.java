/*
 * Draws the cells of a year grid on top of YearView: a month title, weekday headers, day numbers
 * and a selection circle. Every drawing call uses the paints inherited from YearView. f() resets
 * their colors from the CalendarStyle config.
 */
package com.lp.diary.time.lock.feature.calendar.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.YearView;
import com.lp.diary.time.lock.R;

import app.common2.DateTimeHelper;

import com.haibin.calendarview.CalendarStyle;

public class CustomYearView extends YearView {
    /**
     * 3dp rounded to pixels; the month title is drawn this far left of the cell's horizontal
     * center.
     */
    public final int monthTitleOffset;

    public CustomYearView(Context context) {
        super(context);

        Paint remarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        monthTitleOffset = (int) (context.getResources().getDisplayMetrics().density * 3 + 0.5f);

        remarkPaint.setTextSize((int) (context.getResources().getDisplayMetrics().density * 12 + 0.5f));
        remarkPaint.setColor(0xFFD1D1D1);
        remarkPaint.setAntiAlias(true);
        remarkPaint.setFakeBoldText(true);
    }

    @Override
    public final void b(Canvas canvas, int month, int x, int y) {
        String monthName = DateTimeHelper.getMonthName(month);
        canvas.drawText(monthName, x + m / 2 - monthTitleOffset, y + o, i);
    }

    @Override
    public final boolean c(Canvas canvas, int x, int y) {
        canvas.drawCircle(x + m / 2, y + l / 2, Math.min(m, l) / 8 * 5, e);
        return true;
    }

    @Override
    public final void d(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        float baseLine = n + y;
        int cx = x + m / 2;

        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, g);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, f);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, b);
        }
    }

    @Override
    public final void e(Canvas canvas, int week, int x, int y, int w) {
        String[] weeks = getContext().getResources().getStringArray(R.array.week_string_array);
        canvas.drawText(weeks[week], x + w / 2 , y + p, j);
    }

    @Override
    public final void f() {
        if (getShowConfig() != null) {
            CalendarStyle showConfig = getShowConfig();
            i.setColor(showConfig.j);
            e.setColor(showConfig.o);
            g.setColor(showConfig.n);
            f.setColor(showConfig.m);
            b.setColor(showConfig.d);
        }
    }
}
