package helpers

import android.util.Log

/**
 * Small helpers of the diary editor.
 */
object AppHelpers {
    /** Logs "[thread][message]" at info level under [tag]. */
    @JvmStatic
    fun logWithThread(thread: String?, message: String, tag: String) {
        Log.i(tag, "$thread$message")
    }

    /** [value] kept within [min]..[max]. */
    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)
}
