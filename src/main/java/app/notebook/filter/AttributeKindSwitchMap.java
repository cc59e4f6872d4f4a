/*
 * Builds, once at class load, the table that turns a Kind ordinal into a switch case number: PLACE
 * 1, TAG 2, MOOD 3 and WEATHER 4.
 */
package app.notebook.filter;

import com.lp.diary.time.lock.feature.filter.AttributeFilterSelectionView;

// Maps Kind ordinals to switch case indices
public abstract class AttributeKindSwitchMap {
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$filter$AttributeFilterSelectionView$Kind;

    static {
        // Its length follows Kind.values(), so any Kind not assigned below keeps 0 and matches no
        // case.
        int[] kindMap = new int[AttributeFilterSelectionView.Kind.values().length];
        try {
            // Each assignment has its own try, so a constant absent at runtime raises
            // NoSuchFieldError and leaves only its own slot at 0.
            kindMap[AttributeFilterSelectionView.Kind.PLACE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            kindMap[AttributeFilterSelectionView.Kind.TAG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            kindMap[AttributeFilterSelectionView.Kind.MOOD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            kindMap[AttributeFilterSelectionView.Kind.WEATHER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$filter$AttributeFilterSelectionView$Kind = kindMap;
    }
}
