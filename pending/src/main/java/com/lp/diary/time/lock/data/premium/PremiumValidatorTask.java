/*
 * Packages a license check as a no-argument Kotlin function: the constructor captures the
 * validator, license info and key, and invoke passes all three to the check chosen by kind,
 * returning its result unchanged.
 */
package com.lp.diary.time.lock.data.premium;

/**
 * Runs one of two checks. Kind 0 runs the device-binding check; any other value runs the
 * cryptographic-proof check.
 */
public final class PremiumValidatorTask implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final PremiumValidator validator;
    public final LicenseInfo licenseInfo;
    public final String key;

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return PremiumValidator.checkDeviceBinding(this.validator, this.licenseInfo, this.key);
            default:
                return PremiumValidator.checkCryptographicProof(this.validator, this.licenseInfo, this.key);
        }
    }

    /**
     * The selector is the last argument, and a negative kind also runs the cryptographic-proof
     * check.
     */
    public PremiumValidatorTask(PremiumValidator premiumValidator, LicenseInfo licenseInfo, String str, int i) {
        this.kind = i;
        this.validator = premiumValidator;
        this.licenseInfo = licenseInfo;
        this.key = str;
    }
}
