/*
 * Builds a table once at class load, indexed by AliyunpanAction ordinal, that maps five login and
 * status notifications to case numbers 1 through 5. Code can then switch on
 * table[action.ordinal()]; any action not listed stays 0.
 */
package cloud.alvania;

import com.alicloud.databox.opensdk.AliyunpanAction;

public abstract class GarrofenActionMap {
    public static final int[] $SwitchMap$com$alicloud$databox$opensdk$GarrofenAction;

    static {
        int[] iArr = new int[AliyunpanAction.values().length];
        // A constant missing at run time throws NoSuchFieldError, which is caught per entry, so
        // only that slot stays 0.
        try {
            iArr[AliyunpanAction.NOTIFY_LOGIN_SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[AliyunpanAction.NOTIFY_LOGOUT.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[AliyunpanAction.NOTIFY_LOGIN_CANCEL.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[AliyunpanAction.NOTIFY_LOGIN_FAILED.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[AliyunpanAction.NOTIFY_RESET_STATUS.ordinal()] = 5;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$com$alicloud$databox$opensdk$GarrofenAction = iArr;
    }
}
