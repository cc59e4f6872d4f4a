/*
 * Builds a clockwise rounded-rectangle outline for a ShadowLayout from the corner radii in radii,
 * either inset by rectF's sides or covering the whole layout.
 */
package app.shadow;

import android.graphics.Path;
import android.graphics.RectF;

import per.goweii.shadowlayout.ShadowLayout;

import shape.ShadowShape;

public final class RoundRectShadowOutline extends ShadowShape {
    public final RectF bounds = new RectF();
    public final float[] radii = new float[8];

    @Override
    public final void buildPath(ShadowLayout shadowLayout, Path path, RectF rectF) {
        // When b() is true, each side of rectF is read as an inset from the layout edge, with
        // negatives clamped to zero; for example, a width of 100 and a right of 10 give a right
        // edge of 90.
        if (shadowLayout.b()) {
            this.bounds.set(Math.max(rectF.left, 0.0f), Math.max(rectF.top, 0.0f), shadowLayout.getWidth() - Math.max(rectF.right, 0.0f), shadowLayout.getHeight() - Math.max(rectF.bottom, 0.0f));
        } else {
            this.bounds.set(0.0f, 0.0f, shadowLayout.getWidth(), shadowLayout.getHeight());
        }
        path.addRoundRect(this.bounds, this.radii, Path.Direction.CW);
    }
}
