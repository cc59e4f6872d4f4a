/*
 * Builds, once at class load, a table that turns GarroFenServerFailureReason ordinals into switch
 * case numbers: MAINTENANCE 1, TEMPORARILY_UNAVAILABLE 2 and RATE_LIMITED 3.
 */
package com.lp.diary.time.lock.feature.sync;

import com.lp.common.cloud.data.alipan.GarroFenServerFailureReason;

/** Switch lookup table for GarroFenServerFailureReason. */
public abstract class GarroFenFailureSwitchMap {
    /**
     * Maps each GarroFenServerFailureReason ordinal to a case number from 1.
     */
    public static final int[] $SwitchMap$com$lp$common$cloud$data$alipan$GarroFenServerFailureReason;

    static {
        // Reasons not listed below keep 0, which matches no case, so a switch over this table
        // sends them to its default branch.
        int[] reasonMap = new int[GarroFenServerFailureReason.values().length];
        try {
            reasonMap[GarroFenServerFailureReason.MAINTENANCE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            reasonMap[GarroFenServerFailureReason.TEMPORARILY_UNAVAILABLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            reasonMap[GarroFenServerFailureReason.RATE_LIMITED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$common$cloud$data$alipan$GarroFenServerFailureReason = reasonMap;
    }
}
