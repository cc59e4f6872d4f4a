/*
 * Builds, once at class load, the same PLACE 1, TAG 2, MOOD 3, WEATHER 4 table as
 * AttributeKindSwitchMap, turning a Kind ordinal into a switch case number.
 */
package app.notebook.filter;

import com.lp.diary.time.lock.feature.filter.AttributeFilterSelectionView;

// Maps Kind ordinals to switch case indices
public abstract class AttributeKindSwitchMapAlt {
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$filter$AttributeFilterSelectionView$Kind;

    static {
        // Any Kind not assigned below keeps 0 and matches no case.
        int[] kindMap = new int[AttributeFilterSelectionView.Kind.values().length];
        try {
            // Each entry is guarded on its own, so a missing constant skips only that slot.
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
