/*
 * Decides whether calendar-mode tips should appear, records that they have, then shows them on the
 * main thread. The flag is written before showing, but the value read first is passed on, so the
 * tips show on the first call only.
 */
package app.guide

import androidx.fragment.app.Fragment
import android.widget.FrameLayout
import app.common.util.ColorResolver
import app.common2.PrefsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CalendarTipsCoroutine(val currentFragment: Fragment?, val flFrame: FrameLayout?) {
    suspend fun run() {
        ColorResolver.initPrefsStore()
        val calendarTipsShown: Boolean = PrefsStore.getBoolean("CALENDAR_MODE_TIPS", false)
        val isGestureView: Boolean = AppIntegrityMonitor.isGestureView
        AppIntegrityMonitor.isGestureView = true
        if (!calendarTipsShown) {
            ColorResolver.initPrefsStore()
            PrefsStore.putBoolean2("CALENDAR_MODE_TIPS", true)
        }

        withContext(Dispatchers.Main) {
            CalendarModeTipsCoroutine(calendarTipsShown, currentFragment, flFrame).run()
        }
    }
}
