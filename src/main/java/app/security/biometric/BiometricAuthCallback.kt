/*
 * Passes biometric prompt outcomes to the callback held by a BiometricPromptUtil and shows a toast
 * on errors and failed attempts. Once the util's cancelled flag is set, every event is ignored,
 * and results are dropped when its callback is null. Errors report a false result, except missing
 * hardware, which is reported as a cancel.
 */
package app.security.biometric

import android.hardware.biometrics.BiometricPrompt
import androidx.work.impl.model.f
import com.elretra.biometriclibrary.util.BiometricPromptUtil
import app.toast.ToastHelper

class BiometricAuthCallback(private val util: BiometricPromptUtil) :
    BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationError(
        errorCode: Int, errorMessage: CharSequence
    ) {
        super.onAuthenticationError(errorCode, errorMessage)
        // Inside with, cancelled and callback resolve against the util, not against this callback
        // object.
        with(this@BiometricAuthCallback.util) {
            if (!cancelled) {
                // The toast still appears when callback is null, as long as the prompt was not
                // cancelled.
                ToastHelper.show(errorMessage.toString(), false)
                callback?.let {
                    if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT) {
                        it.doOnCancel()
                    } else {
                        it.doOnResult(false)
                    }
                }
            }
        }
    }

    override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()
        with(this@BiometricAuthCallback.util) {
            if (!cancelled) {
                // Unlike an error, a failed attempt reports false with no special case for the
                // hardware.
                ToastHelper.show(f.k(2131952849), false)
                callback?.doOnResult(false)
            }
        }
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)
        with(this@BiometricAuthCallback.util) {
            if (!cancelled) callback?.doOnResult(true)
        }
    }
}
