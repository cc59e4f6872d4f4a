/*
 * An immutable summary of one third-party import. It holds the totals of imported and failed
 * entries, per-media counts of imported versus unavailable images, videos and audio, and lists of
 * failures and warnings. equals, hashCode and toString cover all ten fields in declaration order,
 * so two results are equal only when every count and both lists match.
 */
package app.backup.thirdparty;

import java.util.ArrayList;

import androidx.camera.core.impl.I_2;
import app.util.Helpers;
import text.StringFormat;

public final class ThirdPartyImportResult {
    public final int importedCount;
    public final int failedCount;
    public final int importedImageCount;
    public final int unavailableImageCount;
    public final int importedVideoCount;
    public final int unavailableVideoCount;
    public final int importedAudioCount;
    public final int unavailableAudioCount;
    /**
     * This is a raw ArrayList with no element type. equals and hashCode therefore rely on each
     * element's own equals and hashCode.
     */
    public final ArrayList failures;
    public final ArrayList warnings;

    /**
     * Counts are not checked, so zero or negative values are kept. Both lists are stored by
     * reference, so later changes made through the caller's lists alter this result's equality,
     * hash and printed form.
     */
    public ThirdPartyImportResult(int importedCount, int failedCount, int importedImageCount, int unavailableImageCount, int importedVideoCount, int unavailableVideoCount, int importedAudioCount, int unavailableAudioCount, ArrayList failures, ArrayList warnings) {
        this.importedCount = importedCount;
        this.failedCount = failedCount;
        this.importedImageCount = importedImageCount;
        this.unavailableImageCount = unavailableImageCount;
        this.importedVideoCount = importedVideoCount;
        this.unavailableVideoCount = unavailableVideoCount;
        this.importedAudioCount = importedAudioCount;
        this.unavailableAudioCount = unavailableAudioCount;
        this.failures = failures;
        this.warnings = warnings;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ThirdPartyImportResult)) {
            return false;
        }
        ThirdPartyImportResult thirdPartyImportResult = (ThirdPartyImportResult) obj;
        // The counts are compared first, so a differing number returns false before the lists are
        // walked. A null failures or warnings list here throws NullPointerException.
        return this.importedCount == thirdPartyImportResult.importedCount && this.failedCount == thirdPartyImportResult.failedCount && this.importedImageCount == thirdPartyImportResult.importedImageCount && this.unavailableImageCount == thirdPartyImportResult.unavailableImageCount && this.importedVideoCount == thirdPartyImportResult.importedVideoCount && this.unavailableVideoCount == thirdPartyImportResult.unavailableVideoCount && this.importedAudioCount == thirdPartyImportResult.importedAudioCount && this.unavailableAudioCount == thirdPartyImportResult.unavailableAudioCount && this.failures.equals(thirdPartyImportResult.failures) && this.warnings.equals(thirdPartyImportResult.warnings);
    }

    @Override
    public final int hashCode() {
        // The hash starts from importedCount times 31. Each later count, and then the failures
        // list via Helpers.hashList, passes through helpers with 31 in declaration order. The
        // warnings hash is added last.
        int importedHash = Integer.hashCode(this.importedCount) * 31;
        int failedHash = I_2.h(this.failedCount, importedHash, 31);
        int importedImageHash = I_2.h(this.importedImageCount, failedHash, 31);
        int unavailableImageHash = I_2.h(this.unavailableImageCount, importedImageHash, 31);
        int importedVideoHash = I_2.h(this.importedVideoCount, unavailableImageHash, 31);
        int unavailableVideoHash = I_2.h(this.unavailableVideoCount, importedVideoHash, 31);
        int importedAudioHash = I_2.h(this.importedAudioCount, unavailableVideoHash, 31);
        return this.warnings.hashCode() + Helpers.hashList(this.failures, I_2.h(this.unavailableAudioCount, importedAudioHash, 31), 31);
    }

    @Override
    public final String toString() {
        // Both lists print through their own toString. The warnings list goes through
        // appendValueAndBuild, which also adds the closing parenthesis.
        return StringFormat.appendValueAndBuild(new StringBuilder("ThirdPartyImportResult(importedCount=").append(this.importedCount).append(", failedCount=").append(this.failedCount).append(", importedImageCount=").append(this.importedImageCount).append(", unavailableImageCount=").append(this.unavailableImageCount).append(", importedVideoCount=").append(this.importedVideoCount).append(", unavailableVideoCount=").append(this.unavailableVideoCount).append(", importedAudioCount=").append(this.importedAudioCount).append(", unavailableAudioCount=").append(this.unavailableAudioCount).append(", failures=").append(this.failures).append(", warnings="), this.warnings, ")");
    }
}
