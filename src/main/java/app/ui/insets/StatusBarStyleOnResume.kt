/*
 * Runs StatusBarStyleUpdater again each time the activity reaches RESUMED; run suspends until the
 * lifecycle is destroyed.
 */
package app.ui.insets

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class StatusBarStyleOnResume(
    private val activity: AppCompatActivity,
    private val screenInfo: ScreenInfo
) {
    suspend fun run() = activity.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        StatusBarStyleUpdater(screenInfo, activity).update()
    }
}
