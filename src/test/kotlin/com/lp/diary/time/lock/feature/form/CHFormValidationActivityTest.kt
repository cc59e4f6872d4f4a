/*
 * Each test builds a new form through submit, which fills the email and password, presses the
 * sign-in control and runs the main looper's queued work. submit itself asserts that the refused
 * form is not finishing, its flag is false and no screen was started. The tests then check only
 * which toast was shown, so each case must fail exactly the check it names.
 */
package com.lp.diary.time.lock.feature.form

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.lp.diary.time.lock.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The email sign-in form's checks, in the order the sign-in button makes them: an empty email,
 * then the email's form, then a password of 6 to 16 characters. A refused form stays open and
 * opens no account page.
 */
@RunWith(RobolectricTestRunner::class)
class CHFormValidationActivityTest {

    private fun submit(email: String, password: String): CHFormValidationActivity {
        val activity = Robolectric.buildActivity(CHFormValidationActivity::class.java).setup().get()
        (activity.binder.stitchColors as EditText).setText(email)
        (activity.binder.eventLog as EditText).setText(password)
        (activity.binder.imprints as View).performClick()
        // Runs the click's posted work so the toast is shown before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        assertFalse(activity.flag)
        assertNull(shadowOf(activity).nextStartedActivity)
        return activity
    }

    @Test
    fun anEmptyEmailIsRefusedWithItsNotice() {
        // An empty email with a valid password, so only the email check can refuse it.
        val activity = submit("", "secret12")
        assertEquals(activity.getString(R.string.em_warning_42010), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEmailWithoutItsDomainIsRefused() {
        // The "@" is present with no domain after it, so the form check refuses it, not the empty
        // check.
        val activity = submit("someone@", "secret12")
        assertEquals(activity.getString(R.string.user_email_not_valid), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPasswordShorterThanSixOrLongerThanSixteenIsRefused() {
        // Five characters, one below the minimum of six.
        val activity = submit("someone@example.com", "12345")
        assertEquals(activity.getString(R.string.user_password_range), ShadowToast.getTextOfLatestToast())
        // Clears recorded toasts so the next check cannot pass on the toast left from the first
        // attempt.
        ShadowToast.reset()
        // Seventeen characters, one above the maximum of sixteen; a new form is built, and the
        // first activity is used only to resolve the same string.
        submit("someone@example.com", "12345678901234567")
        assertEquals(activity.getString(R.string.user_password_range), ShadowToast.getTextOfLatestToast())
    }
}
