/*
 * Drives CommonSettingActivity and LaboratoryActivity under Robolectric and checks what their
 * switches write to the default SharedPreferences file (package name + "_preferences") and show
 * again. Before each test the PrefsStore singleton fields are cleared so the store reopens on the
 * new test application. After each click the main looper is idled, for one second where a switch
 * animates, so posted callbacks and listeners run before the checks.
 */
package com.lp.diary.time.lock.feature.setting

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.common2.PrefsStore
import com.lp.diary.time.lock.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommonSettingActivityTest {

    @Before
    fun freshPreferences() {
        // the store is opened again on this test's application
        PrefsStore.instance = null
        PrefsStore.prefs = null
    }

    @Test
    fun theFastEditSwitchIsStoredAndShownAgain() {
        val app = RuntimeEnvironment.getApplication()
        val first = Robolectric.buildActivity(CommonSettingActivity::class.java).setup().get()
        // The starting state is read rather than assumed, so the test holds whichever default the
        // preference has.
        val was = first.binder.switchOne.isChecked
        // the user taps the switch; its animation ends and reports the new state
        first.binder.switchOne.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // stored in the app's preferences, which LockTimeApplication reads at start
        val prefs = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
        // The old state is the default passed to getBoolean, so a missing key fails this check
        // just as an unchanged value would.
        assertEquals(!was, prefs.getBoolean("FAST_EDIT_MODE", was))
        // reopened, the screen shows the new state
        val again = Robolectric.buildActivity(CommonSettingActivity::class.java).setup().get()
        assertEquals(!was, again.binder.switchOne.isChecked)
    }

    @Test
    fun theLaboratorySwitchTurnsOnAndOff() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
        // Removing the key makes the switch start from its default; the loop expects the first
        // click to turn it on.
        prefs.edit().remove("BROWSE_MEDIA_FOLDERS").commit()
        // the settings screen's laboratory row opens the laboratory
        val settings = Robolectric.buildActivity(CommonSettingActivity::class.java).setup()
        settings.get().binder.layoutSeven.performClick()
        // The intent the settings row started is taken from the shadow and used to build the
        // laboratory, because Robolectric does not launch started activities by itself.
        val lab = Robolectric.buildActivity(LaboratoryActivity::class.java, shadowOf(settings.get()).nextStartedActivity).setup()
        val switch = lab.get().binding.switchButton
        for (on in listOf(true, false)) {
            switch.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(on, switch.isChecked)
            // The default !on makes a missing key fail the check.
            assertEquals(on, prefs.getBoolean("BROWSE_MEDIA_FOLDERS", !on))
        }
        // Both activities are closed so their lifecycles end before the next test.
        lab.pause().stop().destroy()
        settings.pause().stop().destroy()
    }

    @Test
    fun confirmingFullSizePhotosAsksAFreeUserToJoinAndLeavesTheSwitchOff() {
        val screen = Robolectric.buildActivity(CommonSettingActivity::class.java).setup()
        val activity = screen.get()
        // The switch is forced off so the test can tell that confirming did not turn it on.
        activity.binder.switchTwo.setChecked(false)
        // the full-size photos row asks first (DimensionProblem); the user confirms
        activity.binder.layoutOne.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val message = activity.getString(R.string.DimensionProblem)
        // Collects a view and all its descendants depth-first, so dialog texts and buttons can be
        // found without knowing their ids.
        fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
        val shown = views(activity.window.decorView)
        assertTrue(shown.any { it is TextView && it.text.toString() == message })
        // single() fails if no OK button is shown or more than one is.
        shown.single { it is Button && it.text.toString() == activity.getString(android.R.string.ok) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // no membership: the members-only prompt, and the switch stays off
        val prompt = ShadowDialog.getLatestDialog()
        assertTrue(prompt.isShowing && views(prompt.window!!.decorView).any { it is TextView && it.text.toString() == activity.getString(R.string.go_to_vip_title) })
        assertFalse(activity.binder.switchTwo.isChecked)
        screen.pause().stop().destroy()
    }
}
