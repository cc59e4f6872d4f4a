/*
 * Concrete ToolBarStateFlags subtype that only forwards its icon and text visibility flags upward.
 */
package com.lp.diary.time.lock.feature.toolbar;

public final class DrawingToolType extends ToolBarStateFlags {

    public DrawingToolType(boolean showIcon, boolean showText) {
        super(showIcon, showText);
    }
}
