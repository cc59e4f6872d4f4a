package app.callbacks2

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.system.ErrnoException
import android.system.OsConstants
import app.theme.ThemeManager
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.io.File
import java.util.concurrent.CancellationException

/**
 * Shared static helpers: the activity behind a context, sizes of files and directories, the kind
 * of an I/O failure, and the lock screen's theme colours.
 */
object Closeables {

    /** The Activity a context wraps, following ContextWrapper bases; null when there is none. */
    @JvmStatic
    fun findActivity(context: Context?): Activity? {
        var current = context
        while (current != null) {
            if (current is Activity) return current
            current = (current as? ContextWrapper)?.baseContext
        }
        return null
    }

    @JvmStatic
    fun unwrapActivity(context: Context?): Activity? = findActivity(context)

    /** Length of a file, 0 when it is missing. */
    @JvmStatic
    fun fileSize(file: File): Long = if (file.isFile) file.length() else 0L

    /** Total length of the files under file (the file's own length for a plain file); stops at Long.MAX_VALUE. */
    @JvmStatic
    fun directorySize(file: File): Long {
        if (!file.isDirectory) return fileSize(file)
        var total = 0L
        for (child in file.walkTopDown()) {
            if (child.isFile) {
                val size = child.length()
                total = if (total > Long.MAX_VALUE - size) Long.MAX_VALUE else total + size
            }
        }
        return total
    }

    @JvmStatic
    fun totalLength(file: File): Long = directorySize(file)

    @JvmStatic
    fun estimatedLength(file: File): Long = fileSize(file)

    /** Whether e, or one of its causes, reports a cancelled job or coroutine. */
    @JvmStatic
    fun isCancellation(e: Throwable?): Boolean {
        var t = e
        while (t != null) {
            if (t is CancellationException || t is InterruptedException) return true
            t = t.cause.takeIf { it !== t }
        }
        return false
    }

    /** Whether e, or one of its causes, is "no space left on device". */
    @JvmStatic
    fun isNoSpaceError(e: Throwable?): Boolean {
        var t = e
        while (t != null) {
            if (t is ErrnoException && t.errno == OsConstants.ENOSPC) return true
            val message = t.message
            if (message != null && (message.contains("ENOSPC") || message.contains("No space left", ignoreCase = true))) return true
            t = t.cause.takeIf { it !== t }
        }
        return false
    }

    /** A storage failure: no space left, or the disk quota exceeded. */
    @JvmStatic
    fun isStorageError(e: Throwable?): Boolean {
        if (isNoSpaceError(e)) return true
        var t = e
        while (t != null) {
            if (t is ErrnoException && t.errno == OsConstants.EDQUOT) return true
            val message = t.message
            if (message != null && (message.contains("EDQUOT") || message.contains("quota exceeded", ignoreCase = true))) return true
            t = t.cause.takeIf { it !== t }
        }
        return false
    }

    @JvmStatic
    fun prepareHtml(html: String): Document = Jsoup.parse(html)

    @JvmStatic
    fun getTitleTextColor(): Int = ThemeManager.getCurrentTheme().getTitleColor()

    @JvmStatic
    fun getPrimaryColor(): Int = ThemeManager.getCurrentTheme().getSubtitleColor()

    @JvmStatic
    fun isDarkTheme(): Boolean = ThemeManager.getCurrentTheme().isDarkMode()

    /** Whether the system is in night mode, whatever the app theme. */
    @JvmStatic
    fun isNightMode(): Boolean =
        (Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}
