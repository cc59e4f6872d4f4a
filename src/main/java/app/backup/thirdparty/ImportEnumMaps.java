/*
 * Builds three lookup arrays, one each for recovery actions, mapping block reasons and media
 * types. Each array turns a constant's ordinal into a fixed case number from 1 to 3, so code can
 * branch on numbers that stay the same even if the enum is reordered. All three arrays are filled
 * once in the static initializer, and any slot not assigned keeps the value 0.
 */
package app.backup.thirdparty;

import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportMappingPolicy;
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportMediaType;
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportRecoveryPolicy;

public abstract class ImportEnumMaps {
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$backup$thirdparty$ThirdPartyImportRecoveryPolicy$Action;
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$backup$thirdparty$ThirdPartyImportMappingPolicy$BlockReason;
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$backup$thirdparty$ThirdPartyImportMediaType;

    static {
        // The array is sized from values().length so every current ordinal indexes in range. A
        // constant not listed here keeps 0, which matches none of the numbered cases.
        int[] iArr = new int[ThirdPartyImportRecoveryPolicy.Action.values().length];
        try {
            // If DISCARD_STAGING does not exist at run time, the NoSuchFieldError is swallowed.
            // Only that slot is skipped, so the rest of the table still loads instead of the class
            // failing to initialize.
            iArr[ThirdPartyImportRecoveryPolicy.Action.DISCARD_STAGING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            iArr[ThirdPartyImportRecoveryPolicy.Action.PUBLISH_STAGING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            iArr[ThirdPartyImportRecoveryPolicy.Action.BLOCK.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$lp$diary$time$lock$feature$backup$thirdparty$ThirdPartyImportRecoveryPolicy$Action = iArr;
        // Block reasons map PREMIUM_REQUIRED to 1, MOOD_LIMIT to 2 and TAG_LIMIT to 3. Reordering
        // the enum changes the ordinals but not these numbers.
        int[] iArr2 = new int[ThirdPartyImportMappingPolicy.BlockReason.values().length];
        try {
            iArr2[ThirdPartyImportMappingPolicy.BlockReason.PREMIUM_REQUIRED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            iArr2[ThirdPartyImportMappingPolicy.BlockReason.MOOD_LIMIT.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            iArr2[ThirdPartyImportMappingPolicy.BlockReason.TAG_LIMIT.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$lp$diary$time$lock$feature$backup$thirdparty$ThirdPartyImportMappingPolicy$BlockReason = iArr2;
        int[] iArr3 = new int[ThirdPartyImportMediaType.values().length];
        try {
            iArr3[ThirdPartyImportMediaType.IMAGE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            iArr3[ThirdPartyImportMediaType.VIDEO.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            iArr3[ThirdPartyImportMediaType.AUDIO.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$lp$diary$time$lock$feature$backup$thirdparty$ThirdPartyImportMediaType = iArr3;
    }
}
