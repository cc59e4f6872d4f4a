/*
 * Holds an export label with a width and height, plus a static pixel cap of 65,536 (256 × 256) set
 * once when the class loads.
 */
package app.data;

import app.util5.AppUtils;

public final class ExportConfig {
    public String label;
    public int width;
    public int height;
    public static int maxBitmapPixels;

    static {
        if (AppUtils.Companion.isAtLeastS()) {
            ExportConfig.maxBitmapPixels = 256 * 256;
        } else {
            ExportConfig.maxBitmapPixels = 256 * 256;
        }
    }
}
