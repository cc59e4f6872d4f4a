package com.lp.common.cloud.data.webdav;

/**
 * The cloud drives a backup or sync can target. The declaration order is the one HomeObserver's
 * ordinal switch and DriveTypeOrdinals follow; typeIndex is the number stored in settings and in
 * the sync worker's "syncDriveType" input.
 */
public enum DriveType {
    WEBDAV(0),
    GOOGLEDRIVE(1),
    ALIPAN(2),
    BAIDUPAN(3);

    private final int typeIndex;

    DriveType(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    public final int getTypeIndex() {
        return this.typeIndex;
    }
}
