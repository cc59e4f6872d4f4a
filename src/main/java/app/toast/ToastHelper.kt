/*
 * Sends toast messages to the main thread: each show method logs the calling thread's name and the
 * text, drops empty text, then posts a ToastMessage carrying the text, a kind code and the long
 * flag. The alias methods at the end only forward to the four core methods.
 */
package app.toast

import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * Toast 辅助类
 *
 * 支持从主线程或子线程安全显示 Toast，所有消息均在主线程显示。
 */
object ToastHelper {

    /**
     * Bound to the main looper, so a posted ToastMessage runs on the main thread whichever thread
     * calls.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 显示警告消息
     */
    @JvmStatic
    fun showWarn(content: String, isLongWarn: Boolean) {
        Log.i("ToastHelper", "${Thread.currentThread().name}:showWarn: $content")
        // Logging happens before this check, so empty text still writes a log line but shows
        // nothing.
        if (content.isEmpty()) return
        // Kind code 0 marks a warning; showSuccess, showError and showInfo pass 1, 2 and 3.
        mainHandler.post(ToastMessage(content, 0, isLongWarn))
    }

    /**
     * 显示成功消息
     */
    @JvmStatic
    fun showSuccess(content: String, isLongWarn: Boolean) {
        Log.i("ToastHelper", "${Thread.currentThread().name}:showSuccess: $content")
        if (content.isEmpty()) return
        mainHandler.post(ToastMessage(content, 1, isLongWarn))
    }

    /**
     * 显示错误消息
     */
    @JvmStatic
    fun showError(content: String, isLongWarn: Boolean) {
        Log.i("ToastHelper", "${Thread.currentThread().name}:showError: $content")
        if (content.isEmpty()) return
        mainHandler.post(ToastMessage(content, 2, isLongWarn))
    }

    /**
     * 显示普通消息
     */
    @JvmStatic
    fun showInfo(content: String, isLongWarn: Boolean) {
        Log.i("ToastHelper", "${Thread.currentThread().name}:showInfo: $content")
        if (content.isEmpty()) return
        mainHandler.post(ToastMessage(content, 3, isLongWarn))
    }

    // The names other callers use for the same messages.
    @JvmStatic fun show(content: String, isLongWarn: Boolean) = showInfo(content, isLongWarn)
    @JvmStatic fun showMessage(content: String, isLongWarn: Boolean) = showInfo(content, isLongWarn)
    @JvmStatic fun showWarning(content: String, isLongWarn: Boolean) = showWarn(content, isLongWarn)
    @JvmStatic fun warn(content: String, isLongWarn: Boolean) = showWarn(content, isLongWarn)
    /** Used when a theme was applied. */
    @JvmStatic fun showToastSyncColored(content: String, isLongWarn: Boolean) = showSuccess(content, isLongWarn)
}
