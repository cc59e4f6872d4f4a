/*
 * Value type that describes one toolbar button by icon resource, tool type, padding and
 * accessibility label resource. Equality, hashing and the text form cover all four fields.
 */
package com.lp.diary.time.lock.feature.toolbar;

import text.StringFormat;

import androidx.camera.core.impl.I_2;

public final class ToolBarItem {
    public final int accessibilityLabelRes;
    public final float padding;
    public final int icon;
    public final ToolBarStateFlags type;

    public ToolBarItem(int icon, ToolBarStateFlags type, float padding, int accessibilityLabelRes) {
        this.icon = icon;
        this.type = type;
        this.padding = padding;
        this.accessibilityLabelRes = accessibilityLabelRes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ToolBarItem)) {
            return false;
        }
        ToolBarItem toolBarItem = (ToolBarItem) o;
        // Padding is compared with Float.compare, which treats NaN as equal to NaN and 0.0f as
        // different from -0.0f, unlike ==.
        if (this.icon != toolBarItem.icon || !this.type.equals(toolBarItem.type) || Float.compare(this.padding, toolBarItem.padding) != 0 || this.accessibilityLabelRes != toolBarItem.accessibilityLabelRes) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Fields are folded in order with multiplier 31: the icon first, then the type, then the
        // result of I_2.f, which also receives the padding. accessibilityLabelRes is added last.
        int hash = Integer.hashCode(this.icon) * 31;
        int combined = I_2.f((this.type.hashCode() + hash) * 31, this.padding, 31);
        return Integer.hashCode(this.accessibilityLabelRes) + combined;
    }

    @Override
    public String toString() {
        StringBuilder append = new StringBuilder().append("ToolBarItem(icon=").append(this.icon).append(", type=").append(this.type).append(", padding=").append(this.padding).append(", accessibilityLabelRes=");
        return StringFormat.appendInt(append, this.accessibilityLabelRes, ")");
    }
}
