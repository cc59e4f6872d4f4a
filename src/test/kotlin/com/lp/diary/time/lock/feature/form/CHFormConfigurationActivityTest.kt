package com.lp.diary.time.lock.feature.form

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The sign-up form's send-code button: locked for 60 s after a code is sent to the email entered,
 * counting down on its face, free again at the end; the lock outlives the screen being recreated.
 */
@RunWith(RobolectricTestRunner::class)
class CHFormConfigurationActivityTest {

    private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private val CHFormConfigurationActivity.sendCode get() = binder.ninthView as TextView

    private fun CHFormConfigurationActivity.sendCodeTo(email: String) {
        (binder.fourthView as EditText).setText(email)
        sendCode.performClick()
    }

    @Test
    fun theSendCodeButtonLocksForSixtySeconds() {
        val activity = Robolectric.buildActivity(CHFormConfigurationActivity::class.java).setup().get()
        activity.sendCodeTo("someone@example.com")
        advance(0)
        assertFalse(activity.sendCode.isEnabled)
        assertEquals(activity.getString(2131953534, 60), activity.sendCode.text.toString())
        advance(30)
        assertEquals(activity.getString(2131953534, 30), activity.sendCode.text.toString())
        assertFalse(activity.sendCode.isEnabled)
        advance(31)
        assertTrue(activity.sendCode.isEnabled)
        assertEquals(activity.getString(2131952919), activity.sendCode.text.toString())
    }

    @Test
    fun aRecreatedScreenKeepsTheTimeLeft() {
        val controller = Robolectric.buildActivity(CHFormConfigurationActivity::class.java).setup()
        controller.get().sendCodeTo("someone@example.com")
        advance(0)
        // The lock's deadline is wall-clock time: let two seconds of it pass.
        Thread.sleep(2100)
        controller.recreate()
        advance(0)
        val activity = controller.get()
        assertFalse(activity.sendCode.isEnabled)
        val left = (55..58).map { activity.getString(2131953534, it) }
        assertTrue(activity.sendCode.text.toString() in left)
        advance(60)
        assertTrue(activity.sendCode.isEnabled)
    }
}
