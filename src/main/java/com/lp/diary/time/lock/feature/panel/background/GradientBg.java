/*
 * A two-color gradient background built on BackgroundItem, with fixed settings passed to the super
 * constructor. Only topColor and bottomColor vary between instances, and they alone decide
 * equality.
 */
package com.lp.diary.time.lock.feature.panel.background;

import androidx.camera.core.impl.I_2;

import text.StringFormat;

public final class GradientBg extends BackgroundItem {
    public final int bottomColor;
    public final int topColor;

    public GradientBg(int topColor, int bottomColor) {
        // These superclass arguments are the same for every gradient, so none of them takes part
        // in equals or hashCode.
        super("gradient_bg", false, "#333333", "#999999", "#CCCCCC", "#FFFFFF", "#FFFFFF", true);
        this.topColor = topColor;
        this.bottomColor = bottomColor;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof GradientBg) {
            GradientBg gradientBg = (GradientBg) obj;
            if (this.topColor == gradientBg.topColor && this.bottomColor == gradientBg.bottomColor) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes the two colors through I_2.h and adds the hash of a constant false, so the result
        // depends only on the colors.
        return Boolean.hashCode(false) + I_2.h(this.bottomColor, Integer.hashCode(this.topColor) * 31, 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("GradientBg(topColor=");
        sb.append(this.topColor);
        sb.append(", bottomColor=");
        // isDark=false is literal text, not read from any field.
        return StringFormat.finishWithInt(sb, this.bottomColor, ", isDark=false)");
    }
}
