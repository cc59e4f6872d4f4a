/*
 * Table mapping DiaryMetadataField ordinals to switch case numbers. Only WEATHER (1) and WORDS (2)
 * are assigned, and every other field reads 0.
 */
package com.lp.diary.time.lock.feature.editor.style;

public abstract class MetadataFieldSwitchMap {
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$editor$style$DiaryMetadataField;

    static {
        int[] fieldMapping = new int[DiaryMetadataField.values().length];
        try {
            fieldMapping[DiaryMetadataField.WEATHER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            fieldMapping[DiaryMetadataField.WORDS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$editor$style$DiaryMetadataField = fieldMapping;
    }
}
