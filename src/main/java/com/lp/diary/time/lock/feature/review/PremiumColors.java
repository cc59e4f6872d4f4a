/*
 * Immutable set of theme colors for the premium review screens, with a flag for dark theme. The
 * colors are plain ints. equals, hashCode and toString all cover the same fourteen fields.
 */
package com.lp.diary.time.lock.feature.review;

import androidx.camera.core.impl.I_2;

import text.StringFormat;

public final class PremiumColors {
    /**
     * Fields are declared in alphabetical order, not in the constructor's order.
     */
    public final int accentSoft;
    public final int button;
    public final int buttonInk;
    public final int card;
    public final int divider;
    public final int focus;
    public final boolean isDarkTheme;
    public final int ink;
    public final int secondary;
    public final int sheet;
    public final int previewSurface;
    public final int tertiary;
    public final int thread;
    public final int reviewTime;

    /**
     * Parameters are, in order: the dark flag, then sheet, previewSurface, card, thread, ink,
     * secondary, tertiary, reviewTime, divider, accentSoft, focus, button and buttonInk. All
     * thirteen colors are ints, so passing two in the wrong order still compiles and only shows as
     * the wrong color.
     */
    public PremiumColors(boolean isDarkTheme, int sheet, int previewSurface, int card, int thread, int ink, int secondary, int tertiary, int reviewTime, int divider, int accentSoft, int focus, int button, int buttonInk) {
        this.isDarkTheme = isDarkTheme;
        this.sheet = sheet;
        this.previewSurface = previewSurface;
        this.card = card;
        this.thread = thread;
        this.ink = ink;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.reviewTime = reviewTime;
        this.divider = divider;
        this.accentSoft = accentSoft;
        this.focus = focus;
        this.button = button;
        this.buttonInk = buttonInk;
    }

    @Override 
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PremiumColors)) {
            return false;
        }
        PremiumColors premiumColors = (PremiumColors) obj;
        // Two sets are equal only when the flag and all thirteen colors match, so a light and a
        // dark set with the same colors still differ.
        return this.isDarkTheme == premiumColors.isDarkTheme && this.sheet == premiumColors.sheet && this.previewSurface == premiumColors.previewSurface && this.card == premiumColors.card && this.thread == premiumColors.thread && this.ink == premiumColors.ink && this.secondary == premiumColors.secondary && this.tertiary == premiumColors.tertiary && this.reviewTime == premiumColors.reviewTime && this.divider == premiumColors.divider && this.accentSoft == premiumColors.accentSoft && this.focus == premiumColors.focus && this.button == premiumColors.button && this.buttonInk == premiumColors.buttonInk;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Starts from the flag's hash times 31, then folds in each color through I_2.h with 31
        // from sheet to button, and adds buttonInk's hash last. It uses exactly the fields that
        // equals compares, so equal sets hash alike.
        return Integer.hashCode(this.buttonInk) + I_2.h(this.button, I_2.h(this.focus, I_2.h(this.accentSoft, I_2.h(this.divider, I_2.h(this.reviewTime, I_2.h(this.tertiary, I_2.h(this.secondary, I_2.h(this.ink, I_2.h(this.thread, I_2.h(this.card, I_2.h(this.previewSurface, I_2.h(this.sheet, Boolean.hashCode(this.isDarkTheme) * 31, 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("PremiumColors(isDarkTheme=");
        sb.append(this.isDarkTheme);
        sb.append(", sheet=");
        sb.append(this.sheet);
        sb.append(", previewSurface=");
        sb.append(this.previewSurface);
        sb.append(", card=");
        sb.append(this.card);
        sb.append(", thread=");
        sb.append(this.thread);
        sb.append(", ink=");
        sb.append(this.ink);
        sb.append(", secondary=");
        sb.append(this.secondary);
        sb.append(", tertiary=");
        sb.append(this.tertiary);
        sb.append(", reviewTime=");
        sb.append(this.reviewTime);
        sb.append(", divider=");
        sb.append(this.divider);
        sb.append(", accentSoft=");
        sb.append(this.accentSoft);
        sb.append(", focus=");
        sb.append(this.focus);
        sb.append(", button=");
        sb.append(this.button);
        sb.append(", buttonInk=");
        // The last field and the closing bracket are added through StringFormat.build, which also
        // returns the finished string.
        return StringFormat.build(sb, this.buttonInk, ")");
    }
}
