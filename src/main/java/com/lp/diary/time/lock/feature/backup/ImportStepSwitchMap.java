/*
 * Builds a static int table, indexed by Step ordinal, once at class load.
 */
package com.lp.diary.time.lock.feature.backup;

/**
 * Switch table for {@link ThirdPartyImportFlowActivity.Step} used by the back handler.
 */
public abstract class ImportStepSwitchMap {
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$backup$ThirdPartyImportFlowActivity$Step;

    static {
        // Sized to hold every Step constant. Only IMPORTING, RESULT and ANALYZING get 1, 2 and 3;
        // the rest stay 0, which matches no case.
        int[] table = new int[ThirdPartyImportFlowActivity.Step.values().length];
        try {
            table[ThirdPartyImportFlowActivity.Step.IMPORTING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[ThirdPartyImportFlowActivity.Step.RESULT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[ThirdPartyImportFlowActivity.Step.ANALYZING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$backup$ThirdPartyImportFlowActivity$Step = table;
    }
}
