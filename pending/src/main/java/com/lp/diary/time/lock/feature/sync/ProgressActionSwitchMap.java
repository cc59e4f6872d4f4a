/*
 * Builds, once when the class loads, int tables that turn enum constants into switch case numbers.
 * The public table maps the ProgressAction ordinals of UPLOAD, DOWNLOAD and CLEANUP to 1, 2 and 3,
 * and any slot left unset reads 0.
 */
package com.lp.diary.time.lock.feature.sync;

import com.lp.common.core.base.contract.ProgressAction;

/** Switch lookup tables for ProgressAction and SyncMode. */
public abstract class ProgressActionSwitchMap {
    public static final int[] $SwitchMap$com$lp$common$core$base$contract$ProgressAction;

    static {
        int[] actionMap = new int[ProgressAction.values().length];
        // A constant missing at run time throws NoSuchFieldError, and catching it leaves that slot
        // at 0 instead of failing class loading.
        try {
            actionMap[ProgressAction.UPLOAD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            actionMap[ProgressAction.DOWNLOAD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            actionMap[ProgressAction.CLEANUP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$common$core$base$contract$ProgressAction = actionMap;
        int[] modeMap = new int[SyncMode.values().length];
        try {
            modeMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SyncMode sync = SyncMode.SYNC;
            modeMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SyncMode sync = SyncMode.SYNC;
            modeMap[2] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
