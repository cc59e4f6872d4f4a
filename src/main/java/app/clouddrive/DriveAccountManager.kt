/*
 * Wraps Google Sign-In for the Drive file scope. The constructor builds a sign-in client that
 * requests email and that scope, and caches the last signed-in account. The check methods fall
 * back to a fresh platform lookup while no account is cached. Sign-in and scope requests both
 * start activities with request code 9001, so the caller's activity-result handling receives both
 * under that one code.
 */
package app.clouddrive

import android.app.Activity
import android.app.Application
import android.util.Log
import app.diary.adapter.DiaryMultiAdapter
import app.util.Helpers
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import layout.PreferenceFactory

/**
 * Cloud drive account management and authorization.
 */
class DriveAccountManager(val application: Application) {

    /**
     * The only scope requested; it covers files the app creates or opens rather than the whole
     * Drive.
     */
    val driveScope = Scope("https://www.googleapis.com/auth/drive.file")
    val client: GoogleSignInClient
    var lastAccount: GoogleSignInAccount? = null

    init {
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestScopes(driveScope)
            .build()

        client = GoogleSignIn.getClient(application, signInOptions)
        val lastAccount = GoogleSignIn.getLastSignedInAccount(application)
        Log.i("CloudDrive",
            "${Thread.currentThread().name}:[init] lastSignedInAccount=${lastAccount?.email} accountName=${lastAccount?.account?.name}")
        // Stored even when null; later checks repeat the lookup while it stays null.
        this.lastAccount = lastAccount
    }

    /**
     * Check if the authorized account includes Drive permission.
     */
    fun hasDriveScope(): Boolean {
        // Unlike hasSignedInAccount, this does not store the fallback account in lastAccount.
        val acc = lastAccount ?: GoogleSignIn.getLastSignedInAccount(application)
        val result = acc != null && GoogleSignIn.hasPermissions(acc, driveScope)
        Log.i("CloudDrive",
            "${Thread.currentThread().name}:checkLoginStatus accEmail=${acc?.email} hasDriveFileScope=$result")
        return result
    }

    /**
     * Check if the user has signed in an account.
     */
    fun hasSignedInAccount(): Boolean {
        val acc = lastAccount ?: GoogleSignIn.getLastSignedInAccount(application)
        // Caching the lookup lets later calls reuse a found account; a null result leaves the
        // cache empty, so the next call looks up again.
        lastAccount = acc
        val result = acc != null
        Log.i("CloudDrive", "${Thread.currentThread().name}:hasSignedInAccount=$result email=${acc?.email}")
        return result
    }

    /**
     * Start a Google Sign-In flow.
     */
    fun startSignIn(activity: Activity) {
        try {
            Log.i("CloudDrive", "${Thread.currentThread().name}:startSignIn requestCode=9001")
            // A launch failure is logged and swallowed, so the caller gets no signal.
            activity.startActivityForResult(client.signInIntent, 9001)
        } catch (e: Exception) {
            Helpers.logError(e, "CloudDrive", "startSignIn failed")
        }
    }

    /**
     * Request the Drive scope if not already granted.
     * @return true if the scope is already granted, false otherwise
     */
    fun requestDriveScope(activity: Activity): Boolean {
        // Returns true only when the scope is already granted. A missing account and a launched
        // permission request both return false, and the grant result arrives later through the
        // activity result with code 9001.
        val acc = lastAccount ?: GoogleSignIn.getLastSignedInAccount(application)
        if (acc == null) {
            PreferenceFactory.logLine(Thread.currentThread().name,
                ":requestDriveScopeIfNeeded acc=null -> return false", "CloudDrive")
            return false
        }
        if (GoogleSignIn.hasPermissions(acc, driveScope)) {
            PreferenceFactory.logLine(Thread.currentThread().name,
                ":requestDriveScopeIfNeeded already has DRIVE_FILE -> true", "CloudDrive")
            return true
        }
        try {
            val debugMsg = "requestDriveScopeIfNeeded requestPermissions for email=${acc.email}"
            Log.i("CloudDrive", "${Thread.currentThread().name}:$debugMsg")
            GoogleSignIn.requestPermissions(activity, 9001, acc, driveScope)
        } catch (e: Exception) {
            Helpers.logError(e, "CloudDrive", "requestDriveScopeIfNeeded failed")
        }
        return false
    }

    companion object {
        val cache = DiaryMultiAdapter(16)
        @get:JvmName("getInstanceValue")
        var instance: DriveAccountManager? = null

        fun getInstance(): DriveAccountManager = cache.databaseHelper()
    }
}
