package appinfo

import android.util.Log

/** Small checks, hex formatting and size logging shared by the app's utilities. */
object AppInfoUtil {
    private const val TAG = "AppInfoUtil"

    /** Throws IllegalArgumentException with the message [template] formatted with [arg] unless [condition] holds. */
    @JvmStatic
    fun checkArgument(condition: Boolean, template: String, arg: Any?) {
        if (!condition) {
            throw IllegalArgumentException(String.format(template, arg))
        }
    }

    /** Lower-case hex, two digits per byte, no separators. */
    @JvmStatic
    fun bytesToHex(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }

    /** When false, logInfo, logDebug and logWarn stay silent; errors are always logged. */
    @JvmField
    var logEnabled: Boolean = true

    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun logInfo(tag: String, message: String) {
        if (logEnabled) Log.i(tag, message)
    }

    @JvmStatic
    fun logDebug(tag: String, message: String) {
        if (logEnabled) Log.d(tag, message)
    }

    @JvmStatic
    fun logWarn(tag: String, message: String) {
        if (logEnabled) Log.w(tag, message)
    }

    /** Logs [format] filled with [args] (String.format) as an error. */
    @JvmStatic
    fun logError(tag: String, format: String, vararg args: Any?) {
        Log.e(tag, String.format(format, *args))
    }

    /** Logs the default panel size a layout computation starts from. */
    @JvmStatic
    fun logPanelSize(width: Int, height: Int) {
        Log.d(TAG, "panel size: ${width}x$height")
    }

    /** Logs a content size used for layout. */
    @JvmStatic
    fun logSize(width: Int, height: Int) {
        Log.d(TAG, "content size: ${width}x$height")
    }

    /** Checks that a layout size is positive; logs it. */
    @JvmStatic
    fun checkSize(width: Int, height: Int) {
        if (width <= 0 || height <= 0) {
            Log.w(TAG, "non-positive size: ${width}x$height")
        }
    }
}
