/*
 * Immutable record of a tier analysis. resolveMembershipTier compares detectedTier against
 * "PLATINUM", "GOLD" and "SILVER" exactly. The metrics map is stored as a plain Object. equals and
 * hashCode dereference detectedTier and tierMetrics, so a null in either throws
 * NullPointerException.
 */
package app.membership;

import androidx.camera.core.impl.I_2;

import app.util.Helpers;
import layout.PreferenceFactory;

import java.util.Map;

public final class TierAnalysisResult {
    public final String detectedTier;
    public final int tierLevel;
    public final double validationScore;
    public final Object tierMetrics;

    public TierAnalysisResult(String detectedTier, int tierLevel, double validationScore, Map tierMetrics) {
        this.detectedTier = detectedTier;
        this.tierLevel = tierLevel;
        this.validationScore = validationScore;
        this.tierMetrics = tierMetrics;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TierAnalysisResult)) {
            return false;
        }
        TierAnalysisResult other = (TierAnalysisResult) obj;
        // The tier string must be non-null here, and the match is exact and case-sensitive.
        if (!this.detectedTier.equals(other.detectedTier)) {
            return false;
        }
        if (this.tierLevel != other.tierLevel) {
            return false;
        }
        // The metrics are compared with equals, so two Map instances with the same entries count
        // as equal under the Map contract.
        return Double.compare(this.validationScore, other.validationScore) == 0 && this.tierMetrics.equals(other.tierMetrics);
    }

    public final int hashCode() {
        int result = this.detectedTier.hashCode() * 31;
        // The tier hash is multiplied by 31 and combined with the level, then the score, and the
        // metrics hash is added last.
        return this.tierMetrics.hashCode() + Helpers.hashDouble(this.validationScore, I_2.h(this.tierLevel, result, 31), 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("TierAnalysisResult(detectedTier=");
        sb.append(this.detectedTier);
        sb.append(", tierLevel=");
        sb.append(this.tierLevel);
        sb.append(", validationScore=");
        sb.append(this.validationScore);
        sb.append(", tierMetrics=");
        return PreferenceFactory.appendAndClose(sb, this.tierMetrics, ")");
    }
}
