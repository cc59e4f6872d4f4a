/*
 * Base for toolbar tool types, holding two final flags that say whether the icon and the text are
 * shown.
 */
package com.lp.diary.time.lock.feature.toolbar;

public abstract class ToolBarStateFlags {
    public final boolean showIcon;
    public final boolean showText;

    public ToolBarStateFlags(boolean showIcon, boolean showText) {
        this.showIcon = showIcon;
        this.showText = showText;
    }
}
