/*
 * Draws one week row of a calendar on top of WeekView: each day's number, an optional label under
 * it, a dot and a filled selection circle. g() copies colors from the CalendarStyle config onto
 * the inherited paints, sizes the circle and fills ellipsizedTexts with one fitted label per day
 * in o. l() reads only that map when drawing, so labels appear only after g() has filled it. A
 * cache key lets g() skip the label work when nothing it depends on has changed.
 */
package com.lp.diary.time.lock.feature.calendar.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;
import com.lp.diary.time.lock.feature.calendar.HolidayCalendarUtils;
import com.lp.diary.time.lock.feature.calendar.SchemeLabel;

import java.util.HashMap;

import com.haibin.calendarview.CalendarStyle;

public class CustomWeekView extends WeekView {

    /**
     * Its color comes from the config in g(), and its text size is copied from d there on every
     * call.
     */
    public final Paint headerTextPaint;
    /**
     * 2dp converted to whole pixels by dpToPx, used as the radius of the dot drawn in j().
     */
    public final float dotRadius;
    /**
     * 3dp in pixels; j() uses three times this value as the distance of the dot above p, e.g. 9px
     * at density 3 puts the dot 27px above p.
     */
    public final int dotOffset;
    public final Paint dotPaint;
    /**
     * Set in g() as min(q, p) / 11 * 5 with integer division first, e.g. min 100 gives 100 / 11 =
     * 9, then 9 * 5 = 45.
     */
    public int circleRadius;

    /**
     * Every computed key contains ':' separators, so the first g() call never matches this and
     * always builds the labels.
     */
    public String lastConfigKey = "";
    /**
     * Maps Calendar.toString() to the label text already cut to fit the cell; cleared and refilled
     * as a whole in g().
     */
    public final HashMap<String, String> ellipsizedTexts = new HashMap<>();

    /**
     * Sets default colors on headerTextPaint and dotPaint, which g() replaces once a CalendarStyle
     * is set, and converts the dot size and offset from dp to pixels for this display.
     */
    public CustomWeekView(Context context) {
        super(context);

        Paint mContentTextPaint = new Paint();
        headerTextPaint = new Paint();
        dotPaint = new Paint();
        Paint bgPaint = new Paint();
        Paint currentDayPaint = new Paint();

        mContentTextPaint.setTextSize(dpToPx(context, 8));
        mContentTextPaint.setColor(0xFFFFFFFF);
        mContentTextPaint.setAntiAlias(true);
        mContentTextPaint.setFakeBoldText(true);

        headerTextPaint.setColor(0xFF489DFF);
        headerTextPaint.setAntiAlias(true);
        headerTextPaint.setTextAlign(Paint.Align.CENTER);


        currentDayPaint.setAntiAlias(true);
        currentDayPaint.setStyle(Paint.Style.FILL);
        currentDayPaint.setTextAlign(Paint.Align.CENTER);
        currentDayPaint.setFakeBoldText(true);
        currentDayPaint.setColor(0xFFFFFFFF);

        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setTextAlign(Paint.Align.CENTER);
        dotPaint.setColor(0xFFFF0000);

        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(0xFFEAEAEA);

        dpToPx(getContext(), 7);
        dotRadius = dpToPx(context, 2);
        dotOffset = dpToPx(getContext(), 3);
        float descent = currentDayPaint.getFontMetrics().descent;
        dpToPx(getContext(), 1);

    }

    @Override
    public final void g() {
        // With no config the paints keep their current colors, but the header text size and the
        // circle radius below are still recomputed.
        if (getShowConfig() != null) {
            CalendarStyle showConfig = getShowConfig();
            k.setColor(showConfig.g);
            i.setColor(showConfig.f);
            e.setColor(showConfig.g);
            l.setColor(showConfig.h);
            dotPaint.setColor(showConfig.b);
            b.setColor(showConfig.d);
            d.setColor(showConfig.i);
            c.setColor(showConfig.e);
            f.setColor(showConfig.e);
            headerTextPaint.setColor(showConfig.k);
            g.setColor(showConfig.i);
            m.setColor(showConfig.f);
        }
        headerTextPaint.setTextSize(d.getTextSize());
        circleRadius = Math.min(q, p) / 11  * 5 ;

        // Holiday labels are enabled only when a config exists and its a flag is true.
        boolean mEnableHoliday = getShowConfig() != null && getShowConfig().a;

        String holidays = o == null ? "" : o.toString();
        // Locale version, q, the text size of d, the holiday flag and the text of o all go into
        // the key, so a change in any one of them forces the labels to be rebuilt.
        String configKey = HolidayCalendarUtils.localeVersion + ":"
                + q + ":" + d.getTextSize() + ":"
                + mEnableHoliday + ":" + holidays;

        if (configKey.equals(lastConfigKey)) return;
        lastConfigKey = configKey;

        if (o != null) {
            for (Calendar calendar : o) {
                HolidayCalendarUtils.getHolidayLabel(calendar, mEnableHoliday);
            }
        }

        ellipsizedTexts.clear();

        // Copies d's size and typeface and adds fake bold, so measured widths include the bold
        // stroke.
        TextPaint measurePaint = new TextPaint(d);
        measurePaint.setFakeBoldText(true);

        // Available width for the label: cell width minus 6dp
        float maxTextWidth = Math.max(0, q - dpToPx(getContext(), 6));

        if (o != null) {
            for (Calendar calendar : o) {
                SchemeLabel schemeLabel = HolidayCalendarUtils.getHolidayLabel(calendar, mEnableHoliday);

                // The full label is kept when it fits, otherwise the short one is used, e.g. with
                // 40px available and a full label measuring 52px, shortText is chosen and is then
                // ellipsized below if it is still wider than 40px.
                String textToDraw = (measurePaint.measureText(schemeLabel.full) <= maxTextWidth)
                        ? schemeLabel.full
                        : schemeLabel.shortText;

                CharSequence ellipsizedText = TextUtils.ellipsize(
                        textToDraw,
                        measurePaint,
                        maxTextWidth,
                        TextUtils.TruncateAt.END
                );

                // Empty results are stored too; l() treats a null or empty entry as having no
                // label.
                ellipsizedTexts.put(calendar.toString(), ellipsizedText.toString());
            }
        }
    }

    @Override
    public final void j(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        if (hasScheme) return;

        float cx = x + q /2;
        float cy = p - dotOffset * 3;


        canvas.drawCircle(cx, cy, dotRadius, dotPaint);
    }

    @Override
    public final void k(Canvas canvas, int x) {

        int cx = x + q /2;
        int cy = p /2 ;

        if (this.x && y == o.indexOf(getIndex())) {
            canvas.drawCircle(cx, cy, circleRadius - dpToPx(getContext(),4), i);
        } else {
            canvas.drawCircle(cx, cy, circleRadius, i);
        }
    }

    @Override
    public final void l(Canvas canvas, Calendar calendar, int x, boolean isScheme, boolean selected) {
        String holidayText = ellipsizedTexts.get(calendar.toString());
        boolean hasScheme = holidayText != null && !holidayText.isEmpty();
        final int cx = x + q / 2;

        Paint numberPaint;
        if (selected) {
            numberPaint = k;
        } else if (calendar.isCurrentDay()) {
            numberPaint = l;
        } else if (calendar.isCurrentMonth()) {
            numberPaint = b;
        } else {
            numberPaint = c;
        }

        // With a label, the number moves up by p / 6 to make room, e.g. p = 120 puts the number
        // baseline at r - 20 and the label baseline at r + 12.
        int numberYOffset = hasScheme ? -p / 6 : 0;

        String dayText = String.valueOf(calendar.getDay());
        canvas.drawText(dayText, cx, r + numberYOffset, numberPaint);

        if (!hasScheme) return;

        Paint holidayTextPaint;
        if (selected) {
            holidayTextPaint = e;
        } else if (calendar.isCurrentDay()) {
            holidayTextPaint = m;
        } else if (calendar.isCurrentMonth()) {
            holidayTextPaint = d;
        } else {
            holidayTextPaint = f;
        }

        // save and restore keep the clip from narrowing whatever is drawn after this cell.
        canvas.save();

        int clipPadding = dpToPx(getContext(), 3);
        // Clipping to the cell, inset 3dp on each side, keeps a label that is still too wide from
        // spilling into the next day.
        canvas.clipRect(x + clipPadding, 0, x + q - clipPadding, p);

        canvas.drawText(holidayText, cx, r + p /10, holidayTextPaint);

        canvas.restore();
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 6dp at
     * density 2.75 gives 16.5 + 0.5 = 17.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
