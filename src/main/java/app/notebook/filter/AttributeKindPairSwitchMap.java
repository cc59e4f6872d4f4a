/*
 * Builds, once at class load, the switch table for AttributeFilterSelectionView.Kind: MOOD goes to
 * case 1 and WEATHER to case 2.
 */
package app.notebook.filter;

import com.lp.diary.time.lock.feature.filter.AttributeFilterSelectionView;

// Maps Kind ordinals to switch case indices
public abstract class AttributeKindPairSwitchMap {
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$filter$AttributeFilterSelectionView$Kind;

    static {
        // Any Kind left unassigned, such as PLACE or TAG, keeps 0 and matches no case.
        int[] kindMap = new int[AttributeFilterSelectionView.Kind.values().length];
        try {
            kindMap[AttributeFilterSelectionView.Kind.MOOD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            kindMap[AttributeFilterSelectionView.Kind.WEATHER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$filter$AttributeFilterSelectionView$Kind = kindMap;
    }
}
