/*
 * Immutable set of seven color ints for a dialog: text, secondary text, a neutral fill, and a fill
 * and ink pair each for primary and danger actions. equals compares all seven values, and hashCode
 * and toString cover the same seven in declaration order. A new field must be added to all three
 * methods, or equal palettes could hash differently or print incompletely.
 */
package com.lp.diary.time.lock.feature.dialog;

import androidx.camera.core.impl.I_2;
import text.StringFormat;

public final class ColorPalette {

    public final int text;
    public final int secondaryText;
    public final int neutralFill;
    public final int primaryFill;
    public final int primaryInk;
    public final int dangerFill;
    public final int dangerInk;

    public ColorPalette(int text, int secondaryText, int neutralFill, int primaryFill, int primaryInk, int dangerFill, int dangerInk) {
        this.text = text;
        this.secondaryText = secondaryText;
        this.neutralFill = neutralFill;
        this.primaryFill = primaryFill;
        this.primaryInk = primaryInk;
        this.dangerFill = dangerFill;
        this.dangerInk = dangerInk;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ColorPalette)) {
            return false;
        }
        ColorPalette colors = (ColorPalette) obj;
        return this.text == colors.text &&
               this.secondaryText == colors.secondaryText &&
               this.neutralFill == colors.neutralFill &&
               this.primaryFill == colors.primaryFill &&
               this.primaryInk == colors.primaryInk &&
               this.dangerFill == colors.dangerFill &&
               this.dangerInk == colors.dangerInk;
    }

    @Override
    public int hashCode() {
        // Folds text through dangerFill in nested I_2.h calls, innermost first, each given the
        // next field, the running value and 31. dangerInk's hash is added last.
        return Integer.hashCode(this.dangerInk) +
               (I_2.h(this.dangerFill,
               I_2.h(this.primaryInk,
               I_2.h(this.primaryFill,
               I_2.h(this.neutralFill,
               I_2.h(this.secondaryText,
               Integer.hashCode(this.text) * 31, 31), 31), 31), 31), 31));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Colors(text=");
        sb.append(this.text);
        sb.append(", secondaryText=");
        sb.append(this.secondaryText);
        sb.append(", neutralFill=");
        sb.append(this.neutralFill);
        sb.append(", primaryFill=");
        sb.append(this.primaryFill);
        sb.append(", primaryInk=");
        sb.append(this.primaryInk);
        sb.append(", dangerFill=");
        sb.append(this.dangerFill);
        sb.append(", dangerInk=");
        // The last field and the closing parenthesis go through StringFormat.appendAndBuild, whose
        // result is the finished string, shaped as Colors(text=..., dangerInk=...).
        return StringFormat.appendAndBuild(sb, this.dangerInk, ")");
    }
}
