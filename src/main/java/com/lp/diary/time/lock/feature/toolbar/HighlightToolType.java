/*
 * Concrete ToolBarStateFlags subtype that adds nothing beyond the inherited icon and text flags.
 */
package com.lp.diary.time.lock.feature.toolbar;

public final class HighlightToolType extends ToolBarStateFlags {

    public HighlightToolType(boolean showIcon, boolean showText) {
        super(showIcon, showText);
    }
}
