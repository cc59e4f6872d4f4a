/*
 * Builds a table once, at class load, indexed by DriveType ordinal: WEBDAV gets 1, GOOGLEDRIVE 2,
 * ALIPAN 3 and BAIDUPAN 4, so code can switch on these small fixed numbers. Any other constant
 * reads 0.
 */
package com.lp.diary.time.lock.feature.home;

import com.lp.common.cloud.data.webdav.DriveType;

public abstract class DriveTypeOrdinals {
    public static final int[] $SwitchMap$com$lp$common$cloud$data$webdav$DriveType;

    static {
        int[] ordinals = new int[DriveType.values().length];
        // Each write sits in its own try, so if the DriveType loaded at run time lacks that
        // constant, only that slot stays 0 and class initialization still completes.
        try {
            ordinals[DriveType.WEBDAV.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[DriveType.GOOGLEDRIVE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[DriveType.ALIPAN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[DriveType.BAIDUPAN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$lp$common$cloud$data$webdav$DriveType = ordinals;
    }
}
