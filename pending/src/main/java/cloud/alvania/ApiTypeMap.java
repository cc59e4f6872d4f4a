/*
 * Builds two lookup tables once, when the class loads, that turn enum constants into small case
 * numbers. Each table is sized to its enum's constant count and indexed by ordinal, so a caller
 * reads table[constant.ordinal()] and switches on the result. Any constant not listed keeps the
 * default 0.
 */
package cloud.alvania;

import com.lp.channel.china.cloud.ALiPanAPIType;
import com.lp.channel.china.cloud.GarroFenTokenRepository;

public abstract class ApiTypeMap {
    public static final int[] $SwitchMap$com$lp$channel$china$cloud$GarroFenTokenRepository$TokenState;
    public static final int[] $SwitchMap$com$lp$channel$china$cloud$ALiPanAPIType;

    static {
        int[] iArr = new int[GarroFenTokenRepository.TokenState.values().length];
        // Each store sits in its own try, so a constant absent at run time raises NoSuchFieldError
        // for that entry alone. That entry stays 0 while the others still fill.
        try {
            iArr[GarroFenTokenRepository.TokenState.BOUND.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$com$lp$channel$china$cloud$GarroFenTokenRepository$TokenState = iArr;
        int[] iArr2 = new int[ALiPanAPIType.values().length];
        try {
            // LIST maps to 1 and OTHER maps to 4, whatever their ordinals are, so case numbers do
            // not shift if the enum is reordered.
            iArr2[ALiPanAPIType.LIST.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr2[ALiPanAPIType.GET_BY_PATH.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr2[ALiPanAPIType.GET_DOWNLOAD_URL.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr2[ALiPanAPIType.OTHER.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$com$lp$channel$china$cloud$ALiPanAPIType = iArr2;
    }
}
