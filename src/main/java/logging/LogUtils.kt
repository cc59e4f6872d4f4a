package logging

import android.util.Log

/** The app's log lines: a debug line and a warning line, each under a tag. */
object LogUtils {
    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun logWarning(tag: String, message: String) {
        Log.w(tag, message)
    }
}
