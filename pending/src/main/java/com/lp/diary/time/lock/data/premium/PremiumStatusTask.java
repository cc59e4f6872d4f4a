/*
 * Wraps a premium-status check as a no-argument Kotlin function so it can be run later; the
 * constructor fixes the validator, the status and which check to run, and invoke dispatches on
 * kind and returns that check's result unchanged.
 */
package com.lp.diary.time.lock.data.premium;

/**
 * Kind 0 runs the time check and 1 the feature-permission check. Any other value falls through to
 * the subscription-integrity check.
 */
public final class PremiumStatusTask implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final PremiumValidator validator;
    public final PremiumStatus status;

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return PremiumValidator.checkTimeConstraints(this.validator, this.status);
            case 1:
                return PremiumValidator.checkFeaturePermissions(this.validator, this.status);
            default:
                return PremiumValidator.checkSubscriptionIntegrity(this.validator, this.status);
        }
    }

    /**
     * The selector comes last in the argument list even though it is the first field, so callers
     * pass validator, status, then kind.
     */
    public PremiumStatusTask(PremiumValidator premiumValidator, PremiumStatus premiumStatus, int i) {
        this.kind = i;
        this.validator = premiumValidator;
        this.status = premiumStatus;
    }
}
