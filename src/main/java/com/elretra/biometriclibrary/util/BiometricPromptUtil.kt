/*
 * Shows the platform BiometricPrompt and hands its outcome to BiometricAuthCallback, and checks
 * beforehand whether the device can authenticate. authenticate makes a fresh CancellationSignal on
 * each call, and cancel later fires that signal. The cancelled flag keeps a cancellation requested
 * through cancel silent, while a cancellation of the signal with the flag false is reported as an
 * error.
 */
package com.elretra.biometriclibrary.util

import android.app.KeyguardManager
import android.content.Context
import android.hardware.biometrics.BiometricPrompt
import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import app.security.biometric.BiometricAuthCallback
import biometric.BitmapCache
import biometric.CloudJsonParser
import com.elretra.biometriclibrary.R
import app.toast.ToastHelper
import androidx.work.impl.model.f

class BiometricPromptUtil(val mContext: Context) {
    var cancellationSignal: CancellationSignal? = null

    var callback: CloudJsonParser? = null
    /**
     * Set by cancel, reset by authenticate, and read by the signal's cancel listener.
     */
    var cancelled = false

    fun cancel() {
        // Set before the signal fires so the listener sees it and stays silent.
        cancelled = true
        if (cancellationSignal != null)
            cancellationSignal!!.cancel()
    }

    fun authenticate(title: String, description: String, negativeText: String) {
        cancelled = false
        val biometricPrompt = BiometricPrompt.Builder(mContext)
            .setTitle(title)
            .setDescription(description)
            .setNegativeButton(negativeText, mContext.mainExecutor, BitmapCache())
            .build()
        cancellationSignal = CancellationSignal()

        cancellationSignal!!.setOnCancelListener{
            if(!cancelled) BiometricAuthCallback(this).onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_CANCELED, "${f.k(R.string.cancelled)}.")
        }

        val authCallback = BiometricAuthCallback(this)
        biometricPrompt.authenticate(cancellationSignal!!, mContext.mainExecutor, authCallback)
    }

    fun isAvailable(showToast: Boolean): Boolean{
        val keyguardManager = mContext.getSystemService(KeyguardManager::class.java)
        val fingerprintManager = mContext.getSystemService(FingerprintManager::class.java)

        // The checks run in order and the first failing one decides. A null manager makes its
        // check pass, so a device without FingerprintManager returns true when the keyguard is
        // secure.
        return if (fingerprintManager?.isHardwareDetected == false){
            if(showToast) ToastHelper.showWarn(f.k(R.string.biometric_hardware_missing), false)
            false
        } else if (keyguardManager?.isKeyguardSecure == false){
            if(showToast) ToastHelper.showWarn(f.k(R.string.screen_lock_disabled), false)
            false
        } else if (fingerprintManager?.hasEnrolledFingerprints() == false){
            if(showToast) ToastHelper.showWarn(f.k(R.string.screen_lock_disabled), false)
            false
        } else {
            true
        }
    }


}
