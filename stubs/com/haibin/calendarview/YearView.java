// Stand-in for CalendarView (com.haibin.calendarview), which no registry here serves: one small
// month of the year overview, drawn through hooks a subclass overrides: f() prepares paints,
// b() the month title, e() a weekday label, c() a highlighted day's background, d() a number.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public abstract class YearView extends View {
    /** Number of a day. */
    public final Paint b = paint(0xFF111111, true);
    /** Background of today. */
    public final Paint e = paint(0x80CFCFCF, false);
    /** Number of a marked day. */
    public final Paint f = paint(0xFF2196F3, true);
    /** Number of the selected day. */
    public final Paint g = paint(0xFFFFFFFF, true);
    /** Month title. */
    public final Paint i = paint(0xFF111111, true);
    /** Weekday label. */
    public final Paint j = paint(0xFF999999, true);

    public CalendarDelegate a;
    public int year;
    public int month;
    /** Cell height and width, baselines of a number, of the title and of a weekday label. */
    public int l;
    public int m;
    public int n;
    public int o;
    public int p;

    public YearView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        b.setTextSize(9 * density);
        f.setTextSize(9 * density);
        g.setTextSize(9 * density);
        j.setTextSize(8 * density);
        i.setTextSize(13 * density);
        i.setTextAlign(Paint.Align.LEFT);
    }

    private static Paint paint(int color, boolean text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        if (text) {
            paint.setTextAlign(Paint.Align.CENTER);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
        return paint;
    }

    public CalendarStyle getShowConfig() {
        return a == null ? null : a.f;
    }

    public void setup(int year, int month) {
        this.year = year;
        this.month = month;
        invalidate();
    }

    public void b(Canvas canvas, int month, int x, int y) {
        canvas.drawText(String.valueOf(month), x + m / 2f, y + o, i);
    }

    public boolean c(Canvas canvas, int x, int y) {
        canvas.drawCircle(x + m / 2f, y + l / 2f, Math.min(m, l) / 2f, e);
        return true;
    }

    public void d(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        canvas.drawText(String.valueOf(calendar.getDay()), x + m / 2f, y + n, isSelected ? g : hasScheme ? f : b);
    }

    public void e(Canvas canvas, int week, int x, int y, int w) {
        canvas.drawText(String.valueOf(week), x + w / 2f, y + p, j);
    }

    public void f() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (a == null || year == 0) {
            return;
        }
        f();
        m = Math.max(1, getWidth() / 7);
        l = Math.max(1, getHeight() / 8);
        n = (int) (l / 2f - (b.ascent() + b.descent()) / 2f);
        o = (int) (l / 2f - (i.ascent() + i.descent()) / 2f);
        p = (int) (l / 2f - (j.ascent() + j.descent()) / 2f);
        b(canvas, month, 0, 0);
        for (int col = 0; col < 7; col++) {
            e(canvas, (a.weekStart - 1 + col) % 7, col * m, l, m);
        }
        List<Calendar> days = a.monthDays(year, month);
        for (int index = 0; index < days.size(); index++) {
            Calendar day = days.get(index);
            if (!day.isCurrentMonth()) {
                continue;
            }
            int x = (index % 7) * m;
            int y = (index / 7 + 2) * l;
            boolean selected = day.equals(a.m0);
            if (day.isCurrentDay()) {
                c(canvas, x, y);
            }
            d(canvas, day, x, y, day.hasScheme(), selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
