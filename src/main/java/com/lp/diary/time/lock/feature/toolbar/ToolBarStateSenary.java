package com.lp.diary.time.lock.feature.toolbar;

/**
 * Adds no state; both flags go straight to ToolBarStateFlags.
 */
public final class ToolBarStateSenary extends ToolBarStateFlags {

    public ToolBarStateSenary(boolean showIcon, boolean showText) {
        super(showIcon, showText);
    }
}
