/*
 * Maps each ContentBlock.Kind ordinal to a switch label: VIDEO to 1, LIVE to 2 and every other
 * kind to 0. A missing constant's NoSuchFieldError is swallowed, so its entry stays 0.
 */
package app.notebook.ui;

import notebook.ContentBlock;

public abstract class ContentBlockKindSwitchMap {
    public static final int[] $SwitchMap$dev$obtafen$core$ContentBlock$Kind;

    static {
        int[] is = new int[ContentBlock.Kind.values().length];
        try {
            is[ContentBlock.Kind.VIDEO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            is[ContentBlock.Kind.LIVE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$dev$obtafen$core$ContentBlock$Kind = is;
    }
}
