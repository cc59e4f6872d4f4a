/*
 * Immutable record of a membership check's outcome. resolveMembershipTier reads its active and
 * premium flags. Equality and hashing cover all five fields, so two results match only when every
 * flag, the timestamp and the score agree.
 */
package app.membership;

import androidx.camera.core.impl.I_2;

import app.util.Helpers;

public final class MembershipValidationResult {
    public final boolean isActiveMember;
    public final boolean isPremiumMember;
    public final boolean canUpgrade;
    public final long expiryTimestamp;
    public final double membershipScore;

    public MembershipValidationResult(boolean isActiveMember, boolean isPremiumMember, boolean canUpgrade, long expiryTimestamp, double membershipScore) {
        this.isActiveMember = isActiveMember;
        this.isPremiumMember = isPremiumMember;
        this.canUpgrade = canUpgrade;
        this.expiryTimestamp = expiryTimestamp;
        this.membershipScore = membershipScore;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MembershipValidationResult)) {
            return false;
        }
        MembershipValidationResult other = (MembershipValidationResult) obj;
        if (this.isActiveMember != other.isActiveMember) {
            return false;
        }
        if (this.isPremiumMember != other.isPremiumMember) {
            return false;
        }
        if (this.canUpgrade != other.canUpgrade) {
            return false;
        }
        if (this.expiryTimestamp != other.expiryTimestamp) {
            return false;
        }
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0. This
        // matches how Double.hashCode behaves, which keeps equals and hashCode consistent.
        return Double.compare(this.membershipScore, other.membershipScore) == 0;
    }

    public final int hashCode() {
        int result = Boolean.hashCode(this.isActiveMember);
        // The fields are folded in declaration order, passing 31 at each step, and the score's
        // hash is added last. Changing the order changes every hash value.
        int combined = Helpers.hashLong(I_2.l(I_2.l(result * 31, 31, this.isPremiumMember), 31, this.canUpgrade), 31, this.expiryTimestamp);
        return Double.hashCode(this.membershipScore) + combined;
    }

    public final String toString() {
        // Every field appears here, so two results that print the same also compare equal.
        return "MembershipValidationResult(isActiveMember=" + this.isActiveMember + ", isPremiumMember=" + this.isPremiumMember + ", canUpgrade=" + this.canUpgrade + ", expiryTimestamp=" + this.expiryTimestamp + ", membershipScore=" + this.membershipScore + ")";
    }
}
