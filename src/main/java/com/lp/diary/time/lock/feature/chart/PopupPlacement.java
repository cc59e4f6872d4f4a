/*
 * Value object for a popup's left, top, width, height, arrowX and above flag. equals, hashCode and
 * toString use all six fields.
 */
package com.lp.diary.time.lock.feature.chart;

import androidx.camera.core.impl.I_2;

public final class PopupPlacement {

    public final float left;

    public final float top;

    public final float width;

    public final float height;

    public final float arrowX;

    public final boolean above;

    public PopupPlacement(float left, float top, float width, float height, float arrowX, boolean above) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.arrowX = arrowX;
        this.above = above;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PopupPlacement)) {
            return false;
        }
        PopupPlacement placement = (PopupPlacement) other;
        // Float.compare makes NaN equal to NaN and keeps 0.0f distinct from -0.0f for every float
        // field.
        return Float.compare(this.left, placement.left) == 0 && Float.compare(this.top, placement.top) == 0 && Float.compare(this.width, placement.width) == 0 && Float.compare(this.height, placement.height) == 0 && Float.compare(this.arrowX, placement.arrowX) == 0 && this.above == placement.above;
    }

    @Override
    public final int hashCode() {
        // left's hash times 31 is folded through I_2.f with top, width, height and arrowX in turn,
        // and the hash of above is added at the end.
        return Boolean.hashCode(this.above) + I_2.f(I_2.f(I_2.f(I_2.f(Float.hashCode(this.left) * 31, this.top, 31), this.width, 31), this.height, 31), this.arrowX, 31);
    }

    @Override
    public final String toString() {
        return "Placement(left=" + this.left + ", top=" + this.top + ", width=" + this.width + ", height=" + this.height + ", arrowX=" + this.arrowX + ", above=" + this.above + ")";
    }
}
