package com.lp.diary.time.lock.feature.lock

import android.os.Looper
import android.widget.Button
import android.view.View
import android.view.ViewGroup
import app.common2.PrefsStore
import app.lifecycle.task.LockUtils
import app.lock.callbacks.NumericPasswordSetupHandler
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.list.PerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The PIN setup rules: a PIN lock is a premium feature, so a free user is sent to the store
 * screen; the PIN is four digits typed on the keypad, entered twice, and a mismatch starts over.
 * Nothing is stored for a free user, even after two matching entries.
 */
@RunWith(RobolectricTestRunner::class)
class NumericPasswordSetupActivityTest {

    @Before
    fun freshPreferences() {
        // The store is opened again on the application of this test.
        PrefsStore.instance = null
        PrefsStore.prefs = null
    }

    private fun open(): NumericPasswordSetupActivity =
        Robolectric.buildActivity(NumericPasswordSetupActivity::class.java).setup().get()

    /** The screen once the keypad reports to the setup handler, as onCreate wires it past the gate. */
    private fun keypad(): NumericPasswordSetupActivity = open().apply {
        shadowOf(this).nextStartedActivity
        binder.inputView.onComplete = NumericPasswordSetupHandler(this, 0)
    }

    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun NumericPasswordSetupActivity.type(keys: String) {
        val pad = buttons(binder.inputView)
        keys.forEach { key -> pad.first { it.text == key.toString() }.performClick() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aFreeUserIsSentToTheStoreScreen() {
        val activity = open()
        assertEquals(PerActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fourDigitsCompleteTheFirstEntryAndAskForItAgain() {
        val activity = keypad()
        activity.type("12⌫3")
        assertNull(activity.firstPassword)
        activity.type("45")
        assertEquals("1345", activity.firstPassword)
        assertEquals(activity.getString(R.string.edit_password_second_time), activity.binder.tvSubtitle.text.toString())
    }

    @Test
    fun aSecondEntryThatDiffersStartsOver() {
        val activity = keypad()
        activity.type("1234")
        activity.type("1243")
        assertNull(activity.firstPassword)
        assertFalse(activity.passwordConfirmed)
        assertEquals(activity.getString(R.string.edit_password_first_time), activity.binder.tvSubtitle.text.toString())
    }

    @Test
    fun aMatchingSecondEntryOfAFreeUserStoresNothingAndOpensTheStore() {
        val activity = keypad()
        activity.type("0427")
        activity.type("0427")
        assertFalse(activity.passwordConfirmed)
        assertFalse(PrefsStore.getInstance().contains("NUMERIC_PASSWORD"))
        assertEquals(emptyList<LockType>(), LockUtils.getEnabledLockTypes())
        assertEquals(PerActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }
}
