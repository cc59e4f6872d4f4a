/*
 * Builds a table once, at class load, from each PremiumConfig.FeatureType ordinal to a fixed case
 * number. MORE_PHOTO gets 1, MORE_TAG_LABEL 2, MOOD_ANALYSE 3, TEXT_EDITOR 4, AUTO_BACKUP 5,
 * MORE_VIDEO 6 and MORE_SOUND 7. Any other constant keeps 0.
 */
package com.lp.diary.time.lock.feature.list;

public abstract class PremiumFeatureMapping {
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$list$PremiumConfig$FeatureType;

    static {
        // Sized from values() at run time, so every ordinal has a slot. Each write has its own
        // try, so a constant the loaded enum lacks leaves 0 while the other entries are still
        // filled.
        int[] ordinals = new int[PremiumConfig.FeatureType.values().length];
        try {
            ordinals[PremiumConfig.FeatureType.MORE_PHOTO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[PremiumConfig.FeatureType.MORE_TAG_LABEL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[PremiumConfig.FeatureType.MOOD_ANALYSE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[PremiumConfig.FeatureType.TEXT_EDITOR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[PremiumConfig.FeatureType.AUTO_BACKUP.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[PremiumConfig.FeatureType.MORE_VIDEO.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[PremiumConfig.FeatureType.MORE_SOUND.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$lp$diary$time$lock$feature$list$PremiumConfig$FeatureType = ordinals;
    }
}
