/*
 * Routes fingerprint authentication events into a FingerprintDialog: errors, failed matches and
 * help hints are written to the dialog's status text, while a success or a lockout error closes
 * the dialog.
 */
package app.lock.callbacks

import android.hardware.fingerprint.FingerprintManager
import androidx.work.impl.model.f
import app.toast.ToastHelper

class FingerprintCallback(val dialog: FingerprintDialog) :
    FingerprintManager.AuthenticationCallback() {

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        // Errors that arrive after onPause has cancelled the scan are ignored, so a cancellation
        // neither overwrites the status nor dismisses the dialog.
        if (!dialog.cancelled) {
            dialog.statusText!!.text = errString

            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                ToastHelper.mainHandler
                ToastHelper.showError(errString.toString(), false)
                dialog.dismiss()
            }
        }
    }

    override fun onAuthenticationFailed() {
        dialog.statusText!!.text = f.k(2131952855)
    }

    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
        dialog.statusText!!.text = helpString
    }

    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
        dialog.dismiss()
    }
}
