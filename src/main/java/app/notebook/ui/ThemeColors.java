/*
 * Holds a palette of eight colour ints chosen by one flag: true selects the first value of each
 * pair and false the second. Two colours are raw ints; the rest are parsed from hex strings by
 * Color.parseColor into the same packed ARGB form.
 */
package app.notebook.ui;

import android.graphics.Color;

public final class ThemeColors {
    public final int textPrimary;
    public final int surface;
    public final int divider;
    public final int outline;
    public final int textSecondary;
    public final int background;
    public final int accent;
    public final int scrim;

    public ThemeColors(boolean z) {
        this.textPrimary = z ? -3160395 : -13618388;
        this.surface = z ? -14738151 : -1;
        this.divider = Color.parseColor(z ? "#262420" : "#FFFFFF");
        this.outline = Color.parseColor(z ? "#E5E1D9" : "#30332C");
        this.textSecondary = Color.parseColor(z ? "#B6B2AA" : "#74796E");
        this.background = Color.parseColor(z ? "#312F2B" : "#F3F4F0");
        this.accent = Color.parseColor(z ? "#EFA59A" : "#AC4338");
        this.scrim = Color.parseColor(z ? "#4A4743" : "#E8EAE4");
    }
}
