/*
 * EmailSignIn supplies the test server and the sign-in form. submit types a password, sends it and
 * waits until the server has received a form at /user/login and the form's flag is false again.
 * The success test then follows the intent the form started into the account page and signs out
 * there. The refusal test checks that the form stayed open and started nothing.
 */
package com.lp.diary.time.lock.feature.form

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.util6.ErrorReporter
import billing.AccountManager
import com.google.android.gms.internal.measurement.D1_2
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The email sign-in against the app's server on this machine: the right password stores the
 * account as a free user and opens the account page, which shows it; sign-out forgets it. A wrong
 * password shows the server's refusal and stores nothing.
 */
@RunWith(RobolectricTestRunner::class)
class CHEmailSignInTest {

    @get:Rule
    val account = EmailSignIn()
    private val server get() = account.server

    private fun submit(password: String): CHFormValidationActivity {
        val form = account.submit(password)
        // The answer arrives asynchronously, so both the posted form and the cleared flag are
        // polled.
        waitFor({ "the server's answer" }) { server.formsAt("/user/login").isNotEmpty() && !form.flag }
        return form
    }

    @Test
    fun aSignInStoresTheFreeUserTheAccountPageShowsItAndSignOutForgetsIt() {
        val form = submit(server.password)
        // The form finishes once it has started the account page.
        waitFor({ "the account page" }) { form.isFinishing }
        val stored = D1_2.p()!!
        assertEquals(server.email to server.password, stored.email to stored.password)
        assertEquals("0", stored.userTypeCode)
        // ErrorReporter must record the login and must not skip its initialisation.
        assertTrue(ErrorReporter.getInstance().hadLogin())
        assertFalse(ErrorReporter.getInstance().shouldBypassInit())

        // Takes the intent the form fired; the test builds the page from it so the page gets the
        // same extras.
        val started: Intent = shadowOf(form).nextStartedActivity
        assertEquals(CHEmailAccountManagerActivity::class.java.name, started.component?.className)
        val page = Robolectric.buildActivity(CHEmailAccountManagerActivity::class.java, started).setup().get()
        // Runs posted work so the page's views are filled before being read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(server.email, (page.binder.firstView as TextView).text.toString())
        // secondView stays GONE for this account.
        assertEquals(View.GONE, (page.binder.secondView as TextView).visibility)

        (page.binder.fourthView as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(D1_2.p())
        // After sign-out, AccountManager has no signed-in account and ErrorReporter no longer
        // records a login.
        assertNull(AccountManager.signedIn)
        assertFalse(ErrorReporter.getInstance().hadLogin())
        assertTrue(page.isFinishing)
    }

    @Test
    fun aWrongPasswordShowsTheRefusalAndStoresNothing() {
        val form = submit("wrong-pass")
        // Waits for the toast with the error_login_failed text.
        waitFor({ "the refusal" }) { ShadowToast.getTextOfLatestToast() == form.getString(R.string.error_login_failed) }
        assertFalse(form.isFinishing)
        assertNull(D1_2.p())
        // A refused sign-in starts no other screen.
        assertNull(shadowOf(form).nextStartedActivity)
    }
}
