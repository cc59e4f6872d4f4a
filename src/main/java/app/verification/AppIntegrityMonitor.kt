package app.verification

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

/**
 * Signature step of SecurityVerificationCore: checks that the installed package carries a
 * signing certificate, from a single signer.
 */
class AppIntegrityMonitor {

    /** False when the package info or its signing certificates can't be read. */
    fun verifySignatureMatches(context: Context): Boolean = try {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        val signing = info.signingInfo
        val valid = signing != null && !signing.hasMultipleSigners() && signing.signingCertificateHistory?.isNotEmpty() == true
        Log.v("AppIntegrity", "Application signature: ${if (valid) "VALID" else "INVALID"}")
        valid
    } catch (e: Exception) {
        Log.w("AppIntegrity", "Signature verification failed: ${e.message}")
        false
    }
}
