package com.lp.diary.time.lock.feature.toolbar;

/**
 * Adds no state; both flags go straight to ToolBarStateFlags.
 */
public final class ToolBarStatePrimary extends ToolBarStateFlags {

    public ToolBarStatePrimary(boolean showIcon, boolean showText) {
        super(showIcon, showText);
    }
}
