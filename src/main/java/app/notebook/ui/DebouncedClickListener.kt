package app.notebook.ui

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

/**
 * Runs [listener] for a click on [view]; with [enabled], a click within 500 ms of the last one
 * accepted through the same [debouncer] is dropped, so buttons sharing a debouncer (one dialog's
 * buttons) never fire twice for one tap.
 */
class DebouncedClickListener(
    private val view: View,
    private val enabled: Boolean,
    private val debouncer: Any,
    private val listener: (() -> Unit)?,
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (enabled) {
            val now = SystemClock.elapsedRealtime()
            synchronized(lastClicks) {
                val last = lastClicks[debouncer]
                if (last != null && now - last < WINDOW_MS) return
                lastClicks[debouncer] = now
            }
        }
        if (view.isEnabled) listener?.invoke()
    }

    companion object {
        const val WINDOW_MS = 500L
        private val lastClicks = WeakHashMap<Any, Long>()
    }
}
