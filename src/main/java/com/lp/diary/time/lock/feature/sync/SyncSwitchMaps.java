/*
 * Builds three ordinal-indexed lookup arrays in one static block, for DiffType, ProgressAction and
 * DriveType, each giving its constants fixed numbers starting at 1. The block runs as a whole, so
 * the first use of any one field fills all three arrays and needs all three enum classes. Each
 * store is wrapped alone in a try, so a constant missing at run time leaves only its own slot at
 * 0.
 */
package com.lp.diary.time.lock.feature.sync;

import com.lp.common.cloud.data.webdav.DriveType;
import com.lp.common.core.base.contract.ProgressAction;

public abstract class SyncSwitchMaps {
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$sync$DiffType;
    public static final int[] $SwitchMap$com$lp$common$core$base$contract$ProgressAction;
    public static final int[] $SwitchMap$com$lp$common$cloud$data$webdav$DriveType;

    static {
        // This DiffType numbering differs from DiffTypeSwitchMap: UPDATED_CLOUD is 2 here. Both
        // TRASH constants (5, 6) and both DELETED constants (7, 8) come before SAME at 9.
        int[] diffMapping = new int[DiffType.values().length];
        try {
            diffMapping[DiffType.ADDED_CLOUD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            diffMapping[DiffType.UPDATED_CLOUD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            diffMapping[DiffType.ADDED_LOCATION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            diffMapping[DiffType.UPDATED_LOCATION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            diffMapping[DiffType.TRASH_LOCATION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            diffMapping[DiffType.TRASH_CLOUD.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            diffMapping[DiffType.DELETED_CLOUD.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            diffMapping[DiffType.DELETED_LOCATION.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            diffMapping[DiffType.SAME.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$sync$DiffType = diffMapping;
        // The four ProgressAction constants listed get 1 to 4, and any other constant of that enum
        // keeps 0.
        int[] actionMapping = new int[ProgressAction.values().length];
        try {
            actionMapping[ProgressAction.UPLOAD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            actionMapping[ProgressAction.DOWNLOAD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            actionMapping[ProgressAction.CLEANUP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            actionMapping[ProgressAction.SYNC.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$common$core$base$contract$ProgressAction = actionMapping;
        // The four DriveType constants named below get 1 to 4 in listing order, WEBDAV first, and
        // any other constant keeps 0.
        int[] driveMapping = new int[DriveType.values().length];
        try {
            driveMapping[DriveType.WEBDAV.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            driveMapping[DriveType.GOOGLEDRIVE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            driveMapping[DriveType.ALIPAN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            driveMapping[DriveType.BAIDUPAN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$common$cloud$data$webdav$DriveType = driveMapping;
    }
}
