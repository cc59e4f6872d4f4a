/*
 * Table mapping DiaryMetadataField ordinals to switch case numbers. Only MOOD (1) and WEATHER (2)
 * are assigned, so MOOD at ordinal 0 reads 1 and any other field reads 0.
 */
package com.lp.diary.time.lock.feature.editor.style;

public abstract class MetadataMoodSwitchMap {
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$editor$style$DiaryMetadataField;

    static {
        int[] fieldMapping = new int[DiaryMetadataField.values().length];
        try {
            fieldMapping[DiaryMetadataField.MOOD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            fieldMapping[DiaryMetadataField.WEATHER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$editor$style$DiaryMetadataField = fieldMapping;
    }
}
