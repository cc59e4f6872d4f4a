// Stand-in for CalendarView (com.haibin.calendarview), which no registry here serves: what a month
// or week view of days shares: the paints the app's views recolour, the days shown, the cell size
// and the tap that selects a day.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View {
    /** Number of a current-month day. */
    public final Paint b = textPaint(0xFF111111);
    /** Number of a day outside the current month. */
    public final Paint c = textPaint(0xFFE1E1E1);
    /** Label under a current-month number. */
    public final Paint d = textPaint(0xFFBBBBBB);
    /** Label under the selected number. */
    public final Paint e = textPaint(0xFFFFFFFF);
    /** Label under an other-month number. */
    public final Paint f = textPaint(0xFFE1E1E1);
    /** Mark text. */
    public final Paint g = textPaint(0xFFBBBBBB);
    /** Selected day's background. */
    public final Paint i = fillPaint(0x80CFCFCF);
    /** Number of the selected day. */
    public final Paint k = textPaint(0xFF111111);
    /** Today's number. */
    public final Paint l = textPaint(0xFFFF0000);
    /** Today's label. */
    public final Paint m = textPaint(0xFFFF0000);

    /** The shared state; set when the view is attached to a CalendarView. */
    public CalendarDelegate a;
    /** The days shown, in drawing order. */
    public List<Calendar> o = new ArrayList<>();
    /** Cell height and width. */
    public int p;
    public int q;
    /** Baseline of the day number within a cell. */
    public int r;
    /** The last selection came from a tap. */
    public boolean x;
    /** Index in o of the selected day, -1 when none is shown. */
    public int y = -1;

    private float touchX;
    private float touchY;

    public BaseView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[]{b, c, d, e, f, g, k, l, m}) {
            paint.setTextSize(paint == d || paint == e || paint == f || paint == g || paint == m ? 10 * density : 15 * density);
        }
    }

    private static Paint textPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        return paint;
    }

    private static Paint fillPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    public CalendarStyle getShowConfig() {
        return a == null ? null : a.f;
    }

    /** Number of columns and rows of the grid. */
    abstract int rows();

    /** Lays the cells out for the current size, then lets the subclass prepare its paints. */
    void measureCells() {
        int height = a != null && a.itemHeight > 0 ? a.itemHeight : (int) (56 * getResources().getDisplayMetrics().density);
        q = Math.max(1, getWidth() / 7);
        p = height;
        Paint.FontMetrics fm = b.getFontMetrics();
        r = (int) (p / 2f - fm.descent + (fm.bottom - fm.top) / 2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = a != null && a.itemHeight > 0 ? a.itemHeight : (int) (56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height * rows());
    }

    /** The day under the last touch, or null. */
    public Calendar getIndex() {
        if (q <= 0 || p <= 0) {
            return null;
        }
        int col = (int) (touchX / q);
        int row = (int) (touchY / p);
        int index = row * 7 + col;
        return col >= 0 && col < 7 && index >= 0 && index < o.size() ? o.get(index) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Calendar day = getIndex();
            if (day != null && a != null) {
                x = true;
                y = o.indexOf(day);
                a.m0 = day;
                a.indexCalendar = day;
                if (a.calendarSelectListener != null) {
                    a.calendarSelectListener.n(day, true);
                }
                invalidate();
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
