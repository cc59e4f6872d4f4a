/*
 * Concrete ToolBarStateFlags subtype that only hands its two visibility flags to the base class.
 */
package com.lp.diary.time.lock.feature.toolbar;

public final class LinkToolType extends ToolBarStateFlags {

    public LinkToolType(boolean showIcon, boolean showText) {
        super(showIcon, showText);
    }
}
