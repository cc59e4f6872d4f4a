/*
 * Concrete ToolBarStateFlags subtype that only passes its icon and text visibility flags to its
 * parent.
 */
package com.lp.diary.time.lock.feature.toolbar;

public final class AddToolType extends ToolBarStateFlags {

    public AddToolType(boolean showIcon, boolean showText) {
        super(showIcon, showText);
    }
}
