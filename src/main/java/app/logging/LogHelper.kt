package app.logging

import android.util.Log

/** Tagged log lines of the app. */
object LogHelper {
    @JvmStatic
    fun log(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun logWarning(tag: String, message: String) {
        Log.w(tag, message)
    }
}
