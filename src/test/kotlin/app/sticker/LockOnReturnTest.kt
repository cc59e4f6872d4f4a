package app.sticker

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.common2.PrefsStore
import app.lifecycle.task.LockUtils
import app.util3.SyncState
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.lock.LockManagerActivity
import com.lp.diary.time.lock.feature.lock.PatternLockActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The app lock on return (LockTimeApplication's ActivityTracker): with a pattern set, the app's
 * first screen gets the unlock screen over it; with a one-minute lock delay picked on the lock
 * settings page, leaving and coming back after 30 s shows no lock, after 61 s the unlock screen.
 */
@RunWith(RobolectricTestRunner::class)
// The tracker and the delay rule read the clock (System.currentTimeMillis): instrumented, they read
// Robolectric's, which the looper's idleFor moves on.
@Config(instrumentedPackages = ["app.sticker", "app.settings"])
class LockOnReturnTest {

    @Before
    fun freshProcess() {
        PrefsStore.instance = null
        PrefsStore.prefs = null
        // No screen of an earlier test counts as started in this one.
        SyncState.foregroundObserverCount = 0
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun <T : View> views(root: View, type: Class<T>): List<T> = when {
        type.isInstance(root) -> listOf(type.cast(root))
        root is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), type) }
        else -> emptyList()
    }

    /** The unlock screen, if the app started one since the last call. */
    private fun ActivityController<LockManagerActivity>.lockStarted(): Intent? =
        generateSequence { shadowOf(get()).nextStartedActivity }.firstOrNull { it.component?.className == PatternLockActivity::class.java.name }

    @Test
    fun theAppLocksOnStartAndAgainOnlyAfterTheDelay() {
        LockUtils.savePatternPassword(listOf(0, 3, 6, 7, 8))
        val screen = Robolectric.buildActivity(LockManagerActivity::class.java).setup()
        idle(1)
        assertFalse(screen.lockStarted()!!.getBooleanExtra("is_setting", true))

        // The delay row (showing "immediately") opens the delay list; the second row is one minute.
        val activity = screen.get()
        val immediately = activity.getString(R.string.lock_screen_delay_open_value_five)
        (views(activity.binder.panels, TextView::class.java).first { it.text == immediately }.parent.parent as View).performClick()
        idle(1)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, 1, 1L)
        idle(1)
        assertEquals(1, PrefsStore.getInstance().getInt(0, "LOCK_SAFE_TIME"))

        screen.pause().stop()
        idle(30)
        screen.restart().resume()
        assertNull(screen.lockStarted())

        screen.pause().stop()
        idle(61)
        screen.restart().resume()
        assertFalse(screen.lockStarted()!!.getBooleanExtra("is_setting", true))
    }
}
