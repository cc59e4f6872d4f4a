/*
 * Builds an int table once, when the class loads, indexed by Layout.Alignment ordinal:
 * ALIGN_NORMAL gives 1, ALIGN_OPPOSITE 2, ALIGN_CENTER 3, and any other constant stays 0.
 */
package app.calveno;

import android.text.Layout;

/**
 * Maps Layout.Alignment ordinals to switch case numbers.
 */
public abstract class AlignmentMapping {
    public static final int[] $SwitchMap$android$text$Layout$Alignment;

    static {
        int[] mapping = new int[Layout.Alignment.values().length];
        // Each lookup has its own try, so a constant missing at run time leaves its slot 0 and the
        // class still loads.
        try {
            mapping[Layout.Alignment.ALIGN_NORMAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Layout.Alignment.ALIGN_OPPOSITE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Layout.Alignment.ALIGN_CENTER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$text$Layout$Alignment = mapping;
    }
}
