package com.lp.diary.time.lock.feature.toolbar;

/**
 * Adds no state; both flags go straight to ToolBarStateFlags.
 */
public final class ToolBarStateQuinary extends ToolBarStateFlags {

    public ToolBarStateQuinary(boolean showIcon, boolean showText) {
        super(showIcon, showText);
    }
}
