/*
 * Applies the same once-only pattern to the diary filter tips. It reads FILTER_DIARY_TIPS and sets
 * it to true if unset, then runs TapTipsCoroutine on the main thread with the original value, so
 * only the first call shows tips.
 */
package app.guide

import androidx.fragment.app.Fragment
import app.common.util.ColorResolver
import app.common2.PrefsStore
import app.databinding.TimelineBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FilterTipsCoroutine(
    private val currentFragment: Fragment?,
    private val anchorHolder: TimelineBinding?
) {
    suspend fun run() {
        ColorResolver.initPrefsStore()
        val tipsShown = PrefsStore.getBoolean("FILTER_DIARY_TIPS", false)
        if (!tipsShown) {
            ColorResolver.initPrefsStore()
            PrefsStore.putBoolean2("FILTER_DIARY_TIPS", true)
        }
        withContext(Dispatchers.Main) {
            val tapTipsCoroutine = TapTipsCoroutine(tipsShown, currentFragment, anchorHolder)
            tapTipsCoroutine.run()
        }
    }
}
