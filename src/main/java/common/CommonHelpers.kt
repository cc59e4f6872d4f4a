package common

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

/** Text, log and preference helpers of the user-status code. */
object CommonHelpers {
    /** [prefix] followed by [value]; [name] names the value for the log only. */
    @JvmStatic
    fun joinText(prefix: String, value: String?, name: String): String = prefix + value

    /** Logs thread, separator, content and suffix as one error line under [tag]. */
    @JvmStatic
    fun logJoined(thread: String?, separator: String, content: String, suffix: String, tag: String) {
        Log.e(tag, thread + separator + content + suffix)
    }

    /** Logs [message] after the thread name under [tag]. */
    @JvmStatic
    fun logPrefixed(thread: String?, message: String, tag: String) {
        Log.i(tag, thread + message)
    }

    /** The shared preferences named packageName + suffix. */
    @JvmStatic
    fun openPreferences(mode: Int, context: Context, packageName: String, suffix: String): SharedPreferences =
        context.getSharedPreferences(packageName + suffix, mode)
}
