/*
 * Lookup tables that turn enum ordinals into small case numbers for switches over
 * DiaryMetadataField and DiaryPageStyle. Each table is sized to the enum's constant count at run
 * time, and any ordinal not assigned stays 0.
 */
package com.lp.diary.time.lock.feature.editor.style;

public abstract class MetadataAndPageStyleSwitchMap {
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$editor$style$DiaryMetadataField;
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$editor$style$DiaryPageStyle;

    static {
        int[] fieldMapping = new int[DiaryMetadataField.values().length];
        // Each assignment is wrapped so that a constant absent from the enum at run time raises
        // NoSuchFieldError, which is ignored. That slot stays 0 and the remaining slots are still
        // filled.
        try {
            fieldMapping[DiaryMetadataField.MOOD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            fieldMapping[DiaryMetadataField.WEATHER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            fieldMapping[DiaryMetadataField.WORDS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            fieldMapping[DiaryMetadataField.NOTEBOOK.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            fieldMapping[DiaryMetadataField.TAGS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            fieldMapping[DiaryMetadataField.LOCATION.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$editor$style$DiaryMetadataField = fieldMapping;
        // Page styles map LINES to 1 and COMPACT to 2, so a lookup for COMPACT reads index 1 and
        // gets 2.
        int[] pageStyleMapping = new int[DiaryPageStyle.values().length];
        try {
            pageStyleMapping[DiaryPageStyle.LINES.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            pageStyleMapping[DiaryPageStyle.COMPACT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$editor$style$DiaryPageStyle = pageStyleMapping;
    }
}
