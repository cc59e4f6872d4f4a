package com.lp.diary.time.lock.feature.form

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.util6.ErrorReporter
import china.user.UserPlan
import com.google.android.gms.internal.measurement.D1_2
import com.lp.diary.time.lock.application.LockTimeApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pay.PaySuccessFlagHolder

/**
 * The account page after an email sign-in (the account stored as the sign-in stores it): it shows
 * the email with no membership badge for a free account; sign-out removes the stored account and
 * closes the page. No path here makes the user a member.
 */
@RunWith(RobolectricTestRunner::class)
class CHEmailAccountManagerActivityTest {

    @Test
    fun theAccountPageShowsTheSignedInEmailAndSignOutForgetsIt() {
        // as EmailValidationCallback stores a signed-in user
        D1_2.s("someone@example.com", "secret12", UserPlan.FREE, 0L)
        PaySuccessFlagHolder.userInfoData.value = null
        val intent = Intent(LockTimeApplication.instance, CHEmailAccountManagerActivity::class.java).putExtra("IS_FROM_LOGIN", true)
        val activity = Robolectric.buildActivity(CHEmailAccountManagerActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("someone@example.com", (activity.binder.firstView as TextView).text.toString())
        assertEquals(View.GONE, (activity.binder.secondView as TextView).visibility)
        assertEquals(activity.getString(2131953406), (activity.binder.eighthView as TextView).text.toString())
        assertFalse(ErrorReporter.getInstance().shouldBypassInit())

        (activity.binder.fourthView as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(D1_2.p())
        assertTrue(activity.isFinishing)
    }
}
