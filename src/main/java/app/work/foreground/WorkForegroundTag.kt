/*
 * Holds the WorkManager log tag, built with the library's prefix, for the foreground runnable.
 */
package app.work.foreground

import androidx.work.Logger

object WorkForegroundTag {
    @JvmField
    val TAG: String = Logger.tagWithPrefix("WorkForegroundRunnable")
}
