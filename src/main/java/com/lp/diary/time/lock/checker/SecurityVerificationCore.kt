/*
 * Holds one shared instance with its verification helpers and turns three pass/fail checks into a
 * weighted SecurityCheckResult. performStartupSecurityCheck runs a SecurityCheckCoroutine built
 * from this core and a Context on the IO dispatcher.
 */
package com.lp.diary.time.lock.checker

import android.content.Context
import android.util.Log
import app.verification.AppIntegrityMonitor
import app.verification.EntrySummary
import app.verification.LicenseServerValidator
import app.verification.SecurityCheckCoroutine
import app.verification.SecurityCheckResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Core security verification system
 */
class SecurityVerificationCore private constructor() {

    companion object {
        @Volatile
        private var instance: SecurityVerificationCore? = null

        private const val TAG = "SecurityCore"
        private const val VERIFICATION_CHANNEL = "app_security"

        @JvmStatic
        fun getInstance(): SecurityVerificationCore =
            instance ?: synchronized(this) { instance ?: SecurityVerificationCore().also { instance = it } }
    }

    internal val appIntegrityMonitor: AppIntegrityMonitor = AppIntegrityMonitor()
    internal val licenseValidationEngine: LicenseServerValidator = LicenseServerValidator()
    internal val userPermissionController: EntrySummary = EntrySummary()

    private fun calculateSecurityScore(
        signatureValid: Boolean,
        licenseValid: Boolean,
        permissionsValid: Boolean
    ): Int {
        var score = 0
        // The weights add up to 100, so the score is one of 0, 25, 35, 40, 60, 65, 75 or 100.
        if (signatureValid) score += 40
        if (licenseValid) score += 35
        if (permissionsValid) score += 25
        return score
    }

    fun combineSecurityResults(
        signatureValid: Boolean,
        licenseValid: Boolean,
        permissionsValid: Boolean
    ): SecurityCheckResult {
        val securityScore = calculateSecurityScore(
            signatureValid,
            licenseValid,
            permissionsValid
        )

        return SecurityCheckResult(
            securityScore = securityScore,
            verificationTime = System.currentTimeMillis(),
            isSecurityPassed = securityScore > 60,
            isPremiumValid = licenseValid && signatureValid
        )
    }

    suspend fun performStartupSecurityCheck(context: Context): SecurityCheckResult {
        Log.d(TAG, "Starting comprehensive security verification process...")

        // The SecurityCheckCoroutine is passed as the block, and its result becomes the return
        // value.
        return withContext(
            Dispatchers.IO,
            SecurityCheckCoroutine(this, context)
        )
    }
}
