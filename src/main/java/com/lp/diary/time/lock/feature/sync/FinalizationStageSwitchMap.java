/*
 * Maps CloudIndexSession FinalizationStage ordinals to switch case numbers in stage order,
 * PREPARING 1, SAVING 2 and FINISHING 3, built once when the class loads.
 */
package com.lp.diary.time.lock.feature.sync;

/** Switch lookup table for CloudIndexSession's FinalizationStage. */
public abstract class FinalizationStageSwitchMap {
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$sync$CloudIndexSession$FinalizationStage;

    static {
        // The array is sized by values(), so every stage ordinal is a valid index, and a stage
        // absent at run time leaves its slot at 0.
        int[] stageMap = new int[CloudIndexSession.FinalizationStage.values().length];
        try {
            stageMap[CloudIndexSession.FinalizationStage.PREPARING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            stageMap[CloudIndexSession.FinalizationStage.SAVING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            stageMap[CloudIndexSession.FinalizationStage.FINISHING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$sync$CloudIndexSession$FinalizationStage = stageMap;
    }
}
