/*
 * Derives a pixel size. The input is passed through coerceInInt with 0 and 64, reduced by 10,
 * floored at zero, then handed to dpToPx.
 */
package app.text.state;

import app.util5.AppUtils;
import app.util6.ArchiveUtils;

public final class SizeClamp {
    public static int computeSize(int i) {
        int clamped = ArchiveUtils.coerceInInt(i, 0, 64) - 10;
        if (clamped < 0) {
            clamped = 0;
        }
        return AppUtils.dpToPx(clamped);
    }
}
