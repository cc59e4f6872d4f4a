/*
 * Draws a two-layer drop shadow outside a Path. Each layer's blur radius, vertical offset and
 * alpha are blended between values from a ShadowSpec and fixed values scaled by size. The
 * constructor works out the blend weight and both layers once. draw() then paints the layers with
 * one shared Paint, using a shadow layer on hardware-accelerated canvases and a blur mask filter
 * on others.
 */
package app.notebook.ui;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

import kotlin.Triple;

import notebook.ShadowSpec;

public final class BlurShadowRenderer {
    public final float easing;
    public final List<Triple<Float, Float, Float>> layers;
    public final Paint paint;

    /**
     * Mask value 2 replaces d with 1.0 and mask value 4 forces toc to false; this constructor
     * always passes a density of 1.0.
     */
    public BlurShadowRenderer(float f, double d, boolean toc, int mask) {
        this(f, (mask & 2) != 0 ? 1.0d : d, (mask & 4) != 0 ? false : toc, 1.0f);
    }

    public BlurShadowRenderer(float f, double d, boolean toc, float defaultDensity) {
        Triple[] triples = new Triple[2];
        // The fixed targets scale with f relative to 280. For f = 560 the scale is 2, so the outer
        // layer aims for radius 32 and offset 16.
        float scale = f / 280.0f;
        ShadowSpec spec = new ShadowSpec(f / defaultDensity, toc);
        // d reaches the full blend at 0.8. d 0.4 maps to 0.5, which eases to 0.5; d 0.2 maps to
        // 0.25, which eases to 0.15625.
        double transition = kotlin.ranges.RangesKt.coerceIn(d / 0.8d, 0.0d, 1.0d);
        // smoothstep easing of the clamped progress
        this.easing = (float) ((3 - (2 * transition)) * (transition * transition));
        double density = defaultDensity;
        // Spec radii are multiplied by density and 1.7 before blending, and offsets by density
        // only. Alphas blend toward 0.11 for the outer layer and 0.03 for the inner.
        triples[0] = new Triple<>(Float.valueOf(lerp(spec.outerRadius * density * 1.7d, 16 * scale)), Float.valueOf(lerp(spec.outerOffset * density, 8 * scale)), Float.valueOf(lerp(spec.outerAlpha, 0.11f)));
        triples[1] = new Triple<>(Float.valueOf(lerp(spec.innerRadius * density * 1.7d, 3 * scale)), Float.valueOf(lerp(spec.innerOffset * density, 2 * scale)), Float.valueOf(lerp(spec.innerAlpha, 0.03f)));
        this.layers = kotlin.collections.CollectionsKt.listOf(triples);
        Paint shadowPaint = new Paint(1);
        shadowPaint.setColor(-16777216);
        this.paint = shadowPaint;
    }

    public final void draw(Canvas canvas, Path path) {
        canvas.save();
        // Clipping out the path leaves the shape itself unpainted, so only the shadow outside it
        // shows; the final restore undoes this clip.
        canvas.clipOutPath(path);
        for (Triple<Float, Float, Float> l : this.layers) {
            float radius = l.component1().floatValue();
            float offsetY = l.component2().floatValue();
            float alpha = l.component3().floatValue();
            int alphaByte = kotlin.math.MathKt.roundToInt(alpha * 255);
            // On hardware canvases the shadow comes from setShadowLayer with the layer's offset.
            // On other canvases the path is drawn blurred and shifted down by offsetY inside a
            // nested save/restore.
            if (canvas.isHardwareAccelerated()) {
                this.paint.setShadowLayer(radius, 0.0f, offsetY, Color.argb(alphaByte, 0, 0, 0));
                canvas.drawPath(path, this.paint);
            } else {
                // This branch changes the shared paint's color and mask filter, and they stay set
                // after draw returns.
                this.paint.setColor(Color.argb(alphaByte, 0, 0, 0));
                this.paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
                canvas.save();
                canvas.translate(0.0f, offsetY);
                canvas.drawPath(path, this.paint);
                canvas.restore();
            }
        }
        canvas.restore();
    }

    /**
     * Moves from the spec-derived start value toward target by the eased weight. Weight 0 keeps
     * the start and 1 gives the target; start 10, target 20 and weight 0.5 give 15.
     */
    public final float lerp(double progress, float target) {
        float start = (float) progress;
        return start + (easing * (target - start));
    }
}
