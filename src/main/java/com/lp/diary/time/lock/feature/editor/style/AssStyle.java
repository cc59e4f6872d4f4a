/*
 * Holds either the column positions of a comma-separated format header or six colour values chosen
 * by two flags. parseFormat scans the header once and fills the positions; start, end and text are
 * required, while layer and style may stay -1.
 */
package com.lp.diary.time.lock.feature.editor.style;

import android.graphics.Color;
import android.text.TextUtils;

import app.util6.ErrorReporter;
import app.util6.MiscUtils;

public final class AssStyle {
    public final int layerIndex;
    public final int startIndex;
    public final int endIndex;
    public final int styleIndex;
    public final int textIndex;
    public final int fieldCount;

    public AssStyle(int i, int i2, int i3, int i4, int i5, int i6) {
        this.layerIndex = i;
        this.startIndex = i2;
        this.endIndex = i3;
        this.styleIndex = i4;
        this.textIndex = i5;
        this.fieldCount = i6;
    }

    public AssStyle(boolean z, boolean z2) {
        // The first flag picks between two sets of strings, and the second flag only matters when
        // the first is true; each field gets Color.parseColor of the chosen string.
        this.layerIndex = Color.parseColor(z ? z2 ? "#38383A" : "#1C1C1E" : "#FFFFFF");
        this.startIndex = Color.parseColor(z ? "#F2F2F2" : "#1C1C1E");
        this.endIndex = Color.parseColor(z ? z2 ? "#BCBCC1" : "#A7A7AB" : "#68686D");
        this.styleIndex = Color.parseColor(z ? z2 ? "#303032" : "#2C2C2E" : "#F2F2F7");
        this.textIndex = Color.parseColor(z ? z2 ? "#505053" : "#38383A" : "#E5E5EA");
        this.fieldCount = Color.parseColor(z ? "#48484A" : "#D1D1D6");
    }

    public static AssStyle parseFormat(String str) {
        ErrorReporter.require(str.startsWith("Format:"));
        // Seven characters are dropped so that the "Format:" prefix is not part of the first
        // column name.
        String[] split = TextUtils.split(str.substring(7), ",");
        int i = -1;
        int i2 = -1;
        int i3 = -1;
        int i4 = -1;
        int i5 = -1;
        for (int i6 = 0; i6 < split.length; i6++) {
            // Names are trimmed and lower-cased, so " Start" and "START" both match; for a
            // repeated name the last position wins.
            String lowerCaseAscii = MiscUtils.toLowerCaseAscii(split[i6].trim());
            switch (lowerCaseAscii) {
                case "end":
                    i4 = i6;
                    break;
                case "text":
                    i5 = i6;
                    break;
                case "layer":
                    i = i6;
                    break;
                case "start":
                    i3 = i6;
                    break;
                case "style":
                    i2 = i6;
                    break;
                default:
                    break;
            }
        }
        // For "Format: Layer, Start, End, Text" this gives layer 0, start 1, end 2, text 3, style
        // -1 and count 4; leaving out End would return null.
        if (i3 == -1 || i4 == -1 || i5 == -1) {
            return null;
        }
        return new AssStyle(i, i3, i4, i2, i5, split.length);
    }
}
