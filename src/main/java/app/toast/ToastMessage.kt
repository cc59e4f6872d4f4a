package app.toast

import android.widget.Toast
import app.common.util.AppContextProvider

/**
 * Shows one ToastHelper message; posted to the main handler, so it runs on the main thread.
 * type is 0 warn, 1 success, 2 error, 3 info; the log line of ToastHelper names it, the toast
 * shows the text alone.
 */
class ToastMessage(
    private val content: String,
    private val type: Int,
    private val isLong: Boolean,
) : Runnable {
    override fun run() {
        Toast.makeText(
            AppContextProvider.getContext(),
            content,
            if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        ).show()
    }
}
