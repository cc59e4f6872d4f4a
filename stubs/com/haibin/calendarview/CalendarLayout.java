// Stand-in for CalendarView (com.haibin.calendarview), which no registry here serves: the layout
// that folds a calendar's month into its selected week and opens it again.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {
    /** Open (month shown) or folded (week shown). */
    public boolean c = true;
    /** A fold or unfold animation is running. */
    public boolean p;
    public CalendarDelegate w;
    /** The content that moves while folding, and the distances it moves over. */
    public View d;
    public int k = 1;
    public int l;
    /** Row of the selected day within the month. */
    public int selectedRow;
    public CalendarView calendarView;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Whether the month is open. */
    public boolean d() {
        return c;
    }

    /** Keeps the row of the selected day, the one a fold leaves visible. */
    public void j(int index) {
        selectedRow = index / 7;
    }

    /** Ends a fold or unfold: the week shows while folded, the month while open. */
    public static void a(CalendarLayout layout) {
        layout.p = false;
        if (layout.calendarView != null) {
            layout.calendarView.b.setVisibility(layout.c ? View.VISIBLE : View.GONE);
            layout.calendarView.c.setVisibility(layout.c ? View.GONE : View.VISIBLE);
        }
    }

    /** Folds the month into the selected week. */
    public boolean shrink() {
        c = false;
        a(this);
        return true;
    }

    /** Opens the month again. */
    public boolean expand() {
        c = true;
        a(this);
        return true;
    }
}
