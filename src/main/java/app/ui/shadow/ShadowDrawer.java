/*
 * Holds the paints, path and colors used to draw a shadow. setShadowColor derives three versions
 * of one color with alpha 68, 20 and 0 and gives the first to shadowPaint. The color and stop
 * arrays are static, so every instance shares them.
 */
package app.ui.shadow;

import android.graphics.Paint;
import android.graphics.Path;


public final class ShadowDrawer {
    public static final int[] cornerColors = new int[3];
    public static final float[] cornerStops = new float[]{0.0F, 0.5F, 1.0F};

    public static final int[] edgeColors = new int[4];
    public static final float[] edgeStops = new float[]{0.0F, 0.0F, 0.5F, 1.0F};

    public final Path path = new Path();

    /**
     * centerAlpha, midAlpha and edgeAlpha hold whole ARGB colors, not bare alpha values.
     */
    public int centerAlpha;
    public int edgeAlpha;
    public int midAlpha;

    public final Paint clearPaint = new Paint();
    public final Paint cornerPaint;
    public final Paint edgePaint;
    public final Paint shadowPaint;

    public ShadowDrawer() {
        this.shadowPaint = new Paint();
        this.setShadowColor(-16777216);
        this.clearPaint.setColor(0);
        this.cornerPaint = new Paint(4);
        this.cornerPaint.setStyle(android.graphics.Paint.Style.FILL);
        // The copy constructor takes cornerPaint's settings at this point, so it has to run after
        // the fill style is set.
        this.edgePaint = new Paint(this.cornerPaint);
    }

    public final void setShadowColor(int color) {
        // setAlphaComponent keeps the RGB of color and replaces its alpha; 68 out of 255 is about
        // 27% opacity.
        this.centerAlpha = androidx.core.graphics.ColorUtils.setAlphaComponent(color, 68);
        this.midAlpha = androidx.core.graphics.ColorUtils.setAlphaComponent(color, 20);
        this.edgeAlpha = androidx.core.graphics.ColorUtils.setAlphaComponent(color, 0);
        this.shadowPaint.setColor(this.centerAlpha);
    }
}
