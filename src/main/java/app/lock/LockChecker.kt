package app.lock

import android.app.Application
import android.content.Context

/**
 * Whether the lock screen is exempt: true when no lock type is set up (pattern, PIN or
 * biometric), so there is nothing to unlock with.
 */
object LockChecker {
    @JvmStatic
    fun isExempt(application: Application): Boolean {
        val prefs = application.getSharedPreferences(application.packageName + "_preferences", Context.MODE_PRIVATE)
        return !prefs.getBoolean("OPEN_PATTERN_LOCK", false) &&
            !prefs.getBoolean("OPEN_NUMERIC_LOCK", false) &&
            !prefs.getBoolean("OPEN_BIOMETRIC_LOCK", false)
    }
}
