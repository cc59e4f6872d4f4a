package com.lp.diary.time.lock.feature.setting

import android.content.Context
import android.os.Looper
import app.common2.PrefsStore
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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
        val was = first.binder.switchOne.isChecked
        // the user taps the switch; its animation ends and reports the new state
        first.binder.switchOne.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // stored in the app's preferences, which LockTimeApplication reads at start
        val prefs = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
        assertEquals(!was, prefs.getBoolean("FAST_EDIT_MODE", was))
        // reopened, the screen shows the new state
        val again = Robolectric.buildActivity(CommonSettingActivity::class.java).setup().get()
        assertEquals(!was, again.binder.switchOne.isChecked)
    }
}
