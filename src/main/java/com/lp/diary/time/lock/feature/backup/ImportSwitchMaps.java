/*
 * Builds five static int tables at class load, one for each enum the import flow switches on. Each
 * table is indexed by a constant's ordinal and holds a small case number. A switch reads
 * table[value.ordinal()] and branches on that number, so the numbers only need to be distinct
 * within one table. The Step table here and the one in ImportStepSwitchMap number the same
 * constants differently, so the two must not be mixed.
 */
package com.lp.diary.time.lock.feature.backup;

import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportAnalysisStage;
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportCommitError;
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportMappingPolicy;
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportWarningCategory;

/**
 * Switch tables for the enums used by the third-party import flow.
 */
public abstract class ImportSwitchMaps {
    /**
     * Maps Step ordinal to case number, MOOD 1 through RESULT 7 in listing order. Here IMPORTING
     * is 6, whereas ImportStepSwitchMap gives it 1.
     */
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$backup$ThirdPartyImportFlowActivity$Step;
    /**
     * Maps BlockReason ordinal to case number: PREMIUM_REQUIRED is 1 and MOOD_LIMIT is 2.
     */
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$backup$thirdparty$ThirdPartyImportMappingPolicy$BlockReason;
    /**
     * Maps ThirdPartyImportWarningCategory ordinal to cases 1 to 8, from INVALID_TIME to
     * MEDIA_LIMIT.
     */
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$backup$thirdparty$ThirdPartyImportWarningCategory;
    /**
     * Maps ThirdPartyImportAnalysisStage ordinal to cases 1 to 6, from COPYING to FINALIZING.
     */
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$backup$thirdparty$ThirdPartyImportAnalysisStage;
    /**
     * Maps ThirdPartyImportCommitError ordinal to cases 1 to 4, from PREMIUM_REQUIRED to
     * MAPPING_CHANGED.
     */
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$backup$thirdparty$ThirdPartyImportCommitError;

    static {
        // Each array is sized with values().length, so every constant has a slot, and any slot not
        // assigned below stays 0 and matches no case.
        int[] steps = new int[ThirdPartyImportFlowActivity.Step.values().length];
        // Each entry sits in its own try, so a NoSuchFieldError for one missing constant leaves
        // that slot 0 while the rest still fill in.
        try {
            steps[ThirdPartyImportFlowActivity.Step.MOOD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            steps[ThirdPartyImportFlowActivity.Step.TAG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            steps[ThirdPartyImportFlowActivity.Step.ANALYZING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            steps[ThirdPartyImportFlowActivity.Step.OVERVIEW.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            steps[ThirdPartyImportFlowActivity.Step.CONFIRM.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            steps[ThirdPartyImportFlowActivity.Step.IMPORTING.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            steps[ThirdPartyImportFlowActivity.Step.RESULT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // Each static field is assigned once, after its array has been filled.
        $SwitchMap$com$lp$diary$time$lock$feature$backup$ThirdPartyImportFlowActivity$Step = steps;
        // Only two reasons are numbered; any other reason reads 0 and matches no case.
        int[] blockReasons = new int[ThirdPartyImportMappingPolicy.BlockReason.values().length];
        try {
            blockReasons[ThirdPartyImportMappingPolicy.BlockReason.PREMIUM_REQUIRED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            blockReasons[ThirdPartyImportMappingPolicy.BlockReason.MOOD_LIMIT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$backup$thirdparty$ThirdPartyImportMappingPolicy$BlockReason = blockReasons;
        // Eight categories are numbered in listing order; for example, MEDIA_UNAVAILABLE maps to 6
        // whatever its ordinal is.
        int[] warningCategories = new int[ThirdPartyImportWarningCategory.values().length];
        try {
            warningCategories[ThirdPartyImportWarningCategory.INVALID_TIME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            warningCategories[ThirdPartyImportWarningCategory.HTML_FALLBACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            warningCategories[ThirdPartyImportWarningCategory.MOOD_OR_TAG_NORMALIZED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            warningCategories[ThirdPartyImportWarningCategory.PACKAGE_METADATA.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            warningCategories[ThirdPartyImportWarningCategory.UNKNOWN_FIELDS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            warningCategories[ThirdPartyImportWarningCategory.MEDIA_UNAVAILABLE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            warningCategories[ThirdPartyImportWarningCategory.MEDIA_INVALID.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            warningCategories[ThirdPartyImportWarningCategory.MEDIA_LIMIT.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$backup$thirdparty$ThirdPartyImportWarningCategory = warningCategories;
        // Numbers follow listing order, COPYING 1 to FINALIZING 6; for example, PARSING_RECORDS
        // maps to 4 whatever its ordinal is.
        int[] analysisStages = new int[ThirdPartyImportAnalysisStage.values().length];
        try {
            analysisStages[ThirdPartyImportAnalysisStage.COPYING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            analysisStages[ThirdPartyImportAnalysisStage.INSPECTING_ARCHIVE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            analysisStages[ThirdPartyImportAnalysisStage.EXTRACTING_FILES.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            analysisStages[ThirdPartyImportAnalysisStage.PARSING_RECORDS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            analysisStages[ThirdPartyImportAnalysisStage.VALIDATING_MEDIA.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            analysisStages[ThirdPartyImportAnalysisStage.FINALIZING.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$backup$thirdparty$ThirdPartyImportAnalysisStage = analysisStages;
        // Four commit errors are numbered 1 to 4; any other constant reads 0.
        int[] commitErrors = new int[ThirdPartyImportCommitError.values().length];
        try {
            commitErrors[ThirdPartyImportCommitError.PREMIUM_REQUIRED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            commitErrors[ThirdPartyImportCommitError.MOOD_LIMIT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            commitErrors[ThirdPartyImportCommitError.TAG_LIMIT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            commitErrors[ThirdPartyImportCommitError.MAPPING_CHANGED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$backup$thirdparty$ThirdPartyImportCommitError = commitErrors;
    }
}
