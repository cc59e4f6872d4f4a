/*
 * Builds a table at class load, indexed by GarroFenServerFailureReason ordinal. MAINTENANCE maps
 * to 1, RATE_LIMITED to 2, TEMPORARILY_UNAVAILABLE to 3, and any other reason to 0. Each store is
 * guarded, so a missing constant only leaves its own slot 0.
 */
package cloud.alvania;

import com.lp.common.cloud.data.alipan.GarroFenServerFailureReason;

public abstract class ServerFailureReasonMap {
    public static final int[] $SwitchMap$com$lp$common$cloud$data$alipan$GarroFenServerFailureReason;

    static {
        int[] iArr = new int[GarroFenServerFailureReason.values().length];
        try {
            iArr[GarroFenServerFailureReason.MAINTENANCE.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[GarroFenServerFailureReason.RATE_LIMITED.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[GarroFenServerFailureReason.TEMPORARILY_UNAVAILABLE.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$com$lp$common$cloud$data$alipan$GarroFenServerFailureReason = iArr;
    }
}
