/*
 * An immutable value holding import limits: a premium flag and a non-negative tag cap. Equality
 * and hashing cover both fields.
 */
package app.backup.thirdparty;

import androidx.camera.core.impl.I_2;
import text.StringFormat;

public final class Limits {
    public final boolean isPremiumAccount;
    public final int maxTagCount;

    public Limits(boolean isPremiumAccount, int maxTagCount) {
        this.isPremiumAccount = isPremiumAccount;
        this.maxTagCount = maxTagCount;
        // This check runs after the fields are assigned. A negative maxTagCount throws
        // IllegalArgumentException, so no Limits with a negative cap is ever returned to a caller.
        if (maxTagCount < 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof Limits) && this.isPremiumAccount == ((Limits) obj).isPremiumAccount && this.maxTagCount == ((Limits) obj).maxTagCount;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.maxTagCount) + I_2.h(80, Boolean.hashCode(this.isPremiumAccount) * 31, 31);
    }

    @Override
    public final String toString() {
        // The mood cap always prints as a fixed 80. It is not stored in a field, so equals never
        // compares it.
        return StringFormat.appendIntAndBuild(new StringBuilder("Limits(isPremiumAccount=").append(this.isPremiumAccount).append(", maxMoodCount=80, maxTagCount="), this.maxTagCount, ")");
    }
}
