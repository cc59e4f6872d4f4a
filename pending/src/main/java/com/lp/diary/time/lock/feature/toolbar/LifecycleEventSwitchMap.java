/*
 * Static tables, built once when the class loads, that map enum ordinals to case numbers:
 * Lifecycle.Event ON_PAUSE becomes 1, ON_RESUME becomes 2, and every other event stays 0.
 */
package com.lp.diary.time.lock.feature.toolbar;

import androidx.lifecycle.Lifecycle;

public abstract class LifecycleEventSwitchMap {
    public static final int[] $SwitchMap$androidx$lifecycle$Lifecycle$Event;

    static {
        int[] is = new int[Lifecycle.Event.values().length];
        // Each store is guarded so that a constant absent from the runtime enum leaves its slot at
        // 0 instead of failing class initialisation.
        try {
            is[Lifecycle.Event.ON_PAUSE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            is[Lifecycle.Event.ON_RESUME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$androidx$lifecycle$Lifecycle$Event = is;
        int[] panelMap = new int[ToolBarPanel.values().length];
        try {
            panelMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ToolBarPanel panel = ToolBarPanel.TEXT_COLOR;
            panelMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
