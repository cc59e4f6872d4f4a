/*
 * Table built when the class loads that maps each CardPosStyle ordinal to a case number:
 * CENTER_IN_H to 1 and RIGHT to 2. A constant missing at runtime leaves its slot at 0.
 */
package com.lp.diary.time.lock.feature.timeline.style;

public abstract class CardPosSwitchMap {
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$timeline$style$CardPosStyle;

    static {
        int[] is = new int[CardPosStyle.values().length];
        try {
            is[CardPosStyle.CENTER_IN_H.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            is[CardPosStyle.RIGHT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$lp$diary$time$lock$feature$timeline$style$CardPosStyle = is;
    }
}
