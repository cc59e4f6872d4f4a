package com.lp.diary.time.lock.feature.toolbar;

/**
 * Adds no state; both flags go straight to ToolBarStateFlags.
 */
public final class ToolBarStateSecondary extends ToolBarStateFlags {

    public ToolBarStateSecondary(boolean showIcon, boolean showText) {
        super(showIcon, showText);
    }
}
