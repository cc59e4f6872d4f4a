/*
 * Sorts exceptions from Google Drive calls into authorization failures, user-recoverable auth
 * problems and storage-quota exhaustion, each check returning a Boolean for one exception.
 */
package app.clouddrive

import com.google.android.gms.auth.UserRecoverableAuthException
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import layout.PreferenceFactory

object GoogleDriveErrors {
    fun isAuthorizationError(e: Exception): Boolean {
        if (e !is GoogleJsonResponseException) return false
        // Missing details give code 0, so only the message text can then mark an authorization
        // error.
        val code = e.details?.code ?: 0
        val msg = e.localizedMessage.orEmpty()
        if (code == 401 || msg.contains("Unauthorized", true)) {
            PreferenceFactory.logWithThreadName(Thread.currentThread().name, ":google授权问题", "CloudDrive")
            return true
        }
        return false
    }

    fun isUserRecoverable(e: Exception): Boolean {
        return e is UserRecoverableAuthException || e is UserRecoverableAuthIOException
    }

    fun isStorageQuotaExceeded(e: Exception): Boolean {
        // The text check applies to any exception type; the structured reason list is read only
        // for JSON response errors, and a null list gives false.
        val message = e.message ?: e.localizedMessage ?: ""
        if (message.contains("storageQuotaExceeded", true)) return true

        if (e is GoogleJsonResponseException) {
            val errors = e.details?.errors ?: return false
            return errors.any { info ->
                info.reason?.contains("storageQuotaExceeded", true) == true
            }
        }

        return false
    }
}
