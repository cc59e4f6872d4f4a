package biometric

/** The result of a biometric prompt (BiometricPromptUtil.callback). */
interface CloudJsonParser {
    /** True when the prompt accepted the biometric, false for an error or a rejected attempt. */
    fun doOnResult(success: Boolean)

    /** The device has no biometric hardware; the prompt was given up. */
    fun doOnCancel()
}
