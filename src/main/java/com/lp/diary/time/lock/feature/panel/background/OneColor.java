/*
 * Wraps one int color as an OtherAreaColor. Two instances are equal exactly when their colors
 * match.
 */
package com.lp.diary.time.lock.feature.panel.background;

import text.StringFormat;

public final class OneColor extends OtherAreaColor {
    public final int color;

    public OneColor(int i) {
        this.color = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OneColor)) {
            return false;
        }
        return this.color == ((OneColor) obj).color;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the value itself, so equal colors give equal hashes.
        return Integer.hashCode(this.color);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("OneColor(color=");
        return StringFormat.finishWithInt(sb, this.color, ")");
    }
}
