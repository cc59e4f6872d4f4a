/*
 * Holds a base size constant that is fixed at zero when the class loads.
 */
package app.text.state;

import app.util5.AppUtils;

public abstract class SizeDefaults {
    public static final int baseSize;

    static {
        baseSize = 0;
        AppUtils.dpToPx(50);
    }
}
