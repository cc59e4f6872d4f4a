package report

import android.util.Log

/**
 * Where caught sync errors are sent. No crash-reporting service runs here (Firebase Crashlytics is
 * not served), so the reporter writes each error to the log.
 */
class ErrorReporting private constructor() {

    fun uploadError(error: Throwable) {
        Log.e("ErrorReporting", "${Thread.currentThread().name}: reported error", error)
    }

    companion object {
        private val instance = ErrorReporting()

        @JvmStatic
        fun reporter(): ErrorReporting = instance
    }
}
