/*
 * Builds a table at class load, indexed by GarroFenTokenRepository.TokenState ordinal, that maps
 * BOUND, NOT_BOUND and REAUTH_REQUIRED to 1, 2 and 3 for switching. Any other state stays 0, as
 * does any constant missing at run time.
 */
package cloud.alvania;

import com.lp.channel.china.cloud.GarroFenTokenRepository;

public abstract class TokenStateMap {
    public static final int[] $SwitchMap$com$lp$channel$china$cloud$GarroFenTokenRepository$TokenState;

    static {
        int[] iArr = new int[GarroFenTokenRepository.TokenState.values().length];
        try {
            iArr[GarroFenTokenRepository.TokenState.BOUND.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[GarroFenTokenRepository.TokenState.NOT_BOUND.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[GarroFenTokenRepository.TokenState.REAUTH_REQUIRED.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$com$lp$channel$china$cloud$GarroFenTokenRepository$TokenState = iArr;
    }
}
