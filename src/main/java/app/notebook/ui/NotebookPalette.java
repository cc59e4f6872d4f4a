/*
 * Fixes fourteen int values used as colours, choosing for each one of two constants from the dark
 * flag. Nothing changes after construction, so a theme switch needs a new instance.
 */
package app.notebook.ui;

public final class NotebookPalette {
    public final int background;
    public final int surface;
    public final int textPrimary;
    public final int textSecondary;
    public final int surfaceVariant;
    public final int card;
    public final int divider;
    public final int hint;
    public final int chipBackground;
    public final int chipText;
    public final int dialogBackground;
    public final int accent;
    public final int error;
    public final int highlight;
    public final boolean dark;

    public NotebookPalette(boolean dark) {
        this.dark = dark;
        // In light mode, background, surface, card and dialogBackground share the value -1, and
        // textPrimary equals chipText.
        this.background = dark ? -15198444 : -1;
        this.surface = dark ? -14277600 : -1;
        this.textPrimary = dark ? -1711655 : -13618388;
        this.textSecondary = dark ? -4803926 : -9143954;
        this.surfaceVariant = dark ? -13553877 : -526347;
        this.card = dark ? -12830154 : -1;
        // Light divider is the only light value that is positive, unlike its neighbours.
        this.divider = dark ? -11909309 : 318767104;
        this.hint = dark ? -8488334 : -7829368;
        this.chipBackground = dark ? -12501709 : -789264;
        this.chipText = dark ? -3160395 : -13618388;
        this.dialogBackground = dark ? -14738151 : -1;
        this.accent = dark ? -6898282 : -13318311;
        this.error = dark ? -1071718 : -5487816;
        this.highlight = dark ? -10924230 : -1252412;
    }
}
