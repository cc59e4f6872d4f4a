/*
 * Compares elements in one of three modes chosen at construction. Mode 0 orders aspect ratios by
 * how well each one, fitted into a reference box, covers a target shape. The other modes order
 * NamedPlace values with a TieBreakComparator and break ties by latest diary time from stored
 * place statistics. The delegate and context fields change type with the mode, so the mode and
 * constructor arguments must match.
 */
package app.callbacks2;

import android.graphics.RectF;
import android.util.Rational;

import app.dialog2.TieBreakComparator;
import com.lp.diary.time.lock.feature.editor.style.LocationPickerPanel;
import com.lp.diary.time.lock.feature.location.UsedPlace;
import com.lp.diary.time.lock.feature.location.NamedPlace;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MultiKeyComparator implements Comparator {
    public final Object delegate;
    public final Object context;
    public final int mode;

    public MultiKeyComparator(Comparator comparator, Object context, int i) {
        this.mode = i;
        this.delegate = comparator;
        this.context = context;
    }

    public MultiKeyComparator(Rational numerator, Rational denominator) {
        this.mode = 0;
        // The reference ratio defaults to 4:3 and must be stored before toRect runs on the next
        // line, because toRect reads it from context.
        this.context = denominator == null ? new Rational(4, 3) : denominator;
        this.delegate = toRect(numerator);
    }

    /**
     * Both rectangles start at the origin, so their overlap is the smaller width times the smaller
     * height.
     */
    public static float intersectionArea(RectF a, RectF b) {
        return (a.width() < b.width() ? a.width() : b.width()) * (a.height() < b.height() ?  a.height() : b.height());
    }

    /**
     * Fits the given ratio into an origin-anchored box measuring the reference numerator by its
     * denominator. With reference 4:3 the box is 4 by 3; 16:9 is wider, so it keeps width 4 and
     * gets height 9 * 4 / 16 = 2.25, while 1:1 is narrower and gets width 1 * 3 / 1 = 3 with
     * height 3.
     */
    public RectF toRect(Rational rational) {
        float floatValue = rational.floatValue();
        Rational ratio = (Rational) this.context;
        if (floatValue == ratio.floatValue()) {
            return new RectF(0.0f, 0.0f, (float) ratio.getNumerator(), (float) ratio.getDenominator());
        }
        if (rational.floatValue() > ratio.floatValue()) {
            float numerator = ((float) rational.getDenominator()) * ( (float) ratio.getNumerator() ) / (float) rational.getNumerator() ;
            return new RectF(0.0f, 0.0f, (float) ratio.getNumerator(), numerator);
        }
        float numerator2 = ((float) rational.getNumerator()) * (float) ratio.getDenominator() / (float) rational.getDenominator();
        return new RectF(0.0f, 0.0f, numerator2, (float) ratio.getDenominator());
    }

    @Override
    public final int compare(Object deno, Object anotherDeno) {
        int result;
        switch (mode) {
            case 0 : {

                Rational denominator = (Rational) deno;
                Rational anotherDemoninator = (Rational) anotherDeno;

                if (denominator.equals( anotherDemoninator)) {
                    return 0;
                }
                RectF a = toRect( denominator );
                RectF b = toRect( anotherDemoninator );
                // A shape covers the target when it is at least as wide and as tall. Covering
                // shapes sort first, with the smallest covering area first; if neither covers, the
                // larger overlap with the target sorts first. With target 4 by 2.25, 4:3 gives 4
                // by 3 and covers, while 1:1 gives 3 by 3 and does not, so 4:3 comes first.
                boolean as = a.width() >= ((RectF) this.delegate).width() && a.height() >= ((RectF) this.delegate).height();
                boolean bs = b.width() >= ((RectF) this.delegate).width() && b.height() >= ((RectF) this.delegate).height();
                if (as && bs) {
                    return (int) Math.signum((a.width() * a.height()) - (b.width() * b.height()));
                }
                if (as) {
                    return -1;
                }
                if (bs) {
                    return 1;
                }
                return -((int) Math.signum(intersectionArea(a, (RectF) this.delegate) - intersectionArea(b, (RectF) this.delegate)));
            }
            case 1 : {

                result = ((TieBreakComparator)this.delegate).compare(deno, anotherDeno);
                if (result == 0) {
                    // ties are ordered by the stored place statistics, higher first
                    NamedPlace place = (NamedPlace) anotherDeno;
                    LocationPickerPanel panel = (LocationPickerPanel) this.context;
                    UsedPlace used = (UsedPlace) ((Map) panel.getPlaceStats()).get(place.placeUuid);
                    Comparable usage = used != null ? (Comparable) Long.valueOf(used.getLatestDiaryTime()) : Long.valueOf(0L);
                    NamedPlace otherPlace = (NamedPlace) deno;
                    UsedPlace otherUsed = (UsedPlace) ((Map) panel.getPlaceStats()).get(otherPlace.placeUuid);
                    // The second argument's time is passed first, which reverses the order: a time
                    // of 200 for the first place and 100 for the second gives a negative result,
                    // so the first place sorts earlier. A place with no stats counts as 0.
                    result = kotlin.comparisons.ComparisonsKt.compareValues(usage,
                            otherUsed != null ? (Comparable) Long.valueOf(otherUsed.getLatestDiaryTime()) : Long.valueOf(0L));
                }
                return result;
            }
            default :
                result = ((TieBreakComparator)this.delegate).compare(deno, anotherDeno);
                if (result == 0) {
                    // Same tie-break as mode 1, but it reads the map passed in as context instead
                    // of asking the panel on each comparison.
                    String placeUuid = ((NamedPlace) anotherDeno).placeUuid;
                    LinkedHashMap stats = (LinkedHashMap) this.context;
                    UsedPlace used = (UsedPlace) stats.get(placeUuid);
                    Comparable usage = used != null ? (Comparable) Long.valueOf(used.getLatestDiaryTime()) : Long.valueOf(0L);
                    UsedPlace otherUsed = (UsedPlace) stats.get(((NamedPlace) deno).placeUuid);
                    result = kotlin.comparisons.ComparisonsKt.compareValues(usage,
                            otherUsed != null ? (Comparable) Long.valueOf(otherUsed.getLatestDiaryTime()) : Long.valueOf(0L));
                }
                return result;
        }

    }
}
