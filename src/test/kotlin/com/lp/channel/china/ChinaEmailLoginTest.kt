/*
 * Drives the email account screens against the server that the EmailSignIn rule provides.
 * Robolectric does not start activities on its own, so each step reads the next intent a screen
 * fired, checks its target class and opens that screen from it. Every opened screen is kept for
 * teardown. Sign-up asks the server for a code, enters it and opens the account page, which signs
 * out. Sign-in is tried with a wrong and then a right password. The reset test sets a new password
 * with a sent code and then signs in with it.
 */
package com.lp.channel.china

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.checkbox.MaterialCheckBox
import com.lp.diary.time.lock.AppServerStandIn
import com.lp.diary.time.lock.feature.form.CHEmailAccountManagerActivity
import com.lp.diary.time.lock.feature.form.CHFormConfigurationActivity
import com.lp.diary.time.lock.feature.form.CHFormValidationActivity
import com.lp.diary.time.lock.feature.form.EmailSignIn
import com.lp.diary.time.lock.feature.form.ForgetFormActivity
import com.lp.diary.time.lock.waitFor
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * The email account reached from the login screen's email card, against the app's server on this
 * machine: a new user signs up with the code the server sent, sees the account page and signs out,
 * then signs in (a wrong password refused) and signs out again; a forgotten password is reset.
 */
@RunWith(RobolectricTestRunner::class)
class ChinaEmailLoginTest {

    @get:Rule
    val account = EmailSignIn()
    private val server get() = account.server
    /**
     * Every screen built during a test, in order, so close can pause, stop and destroy each one.
     */
    private val opened = ArrayList<ActivityController<out Activity>>()

    @After
    fun close() = opened.forEach { it.pause().stop().destroy() }

    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { opened.add(it) }.setup().get()

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so each call yields the
     * next started screen.
     */
    private fun next(from: Activity, type: Class<*>): Intent =
        shadowOf(from).nextStartedActivity.also { assertEquals(type.name, it.component?.className) }

    /** The sign-up screen, as the login screen's email card opens it with the agreement ticked. */
    private fun signUpScreen(): CHFormConfigurationActivity {
        val login = open(ChinaLoginActivity::class.java)
        (login.binding.checkBox as MaterialCheckBox).isChecked = true
        (login.binding.firstCard as View).performClick()
        // The login screen's intent is replayed to build the sign-up screen.
        return open(CHFormConfigurationActivity::class.java, next(login, CHFormConfigurationActivity::class.java))
    }

    /** The sign-in form, reached from the sign-up screen, sent with [email] and [password]. */
    private fun signIn(email: String, password: String): CHFormValidationActivity {
        val signUp = signUpScreen()
        (signUp.binder.firstView as View).performClick()
        val form = open(CHFormValidationActivity::class.java, next(signUp, CHFormValidationActivity::class.java))
        // Counts the server's login forms before sending, so the wait below looks for this answer
        // rather than an earlier one.
        val answers = server.formsAt("/user/login").size
        (form.binder.stitchColors as EditText).setText(email)
        (form.binder.eventLog as EditText).setText(password)
        (form.binder.imprints as View).performClick()
        // The form is done once the server has received one more login form and the form's flag is
        // false.
        waitFor("the server's answer") { server.formsAt("/user/login").size > answers && !form.flag }
        return form
    }

    private fun accountPageShowsAndSignsOut(from: Activity, email: String) {
        val page = open(CHEmailAccountManagerActivity::class.java, next(from, CHEmailAccountManagerActivity::class.java))
        // Runs the work posted to the main looper, so the account page has filled in its views
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(email, (page.binder.firstView as TextView).text.toString())
        (page.binder.fourthView as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After sign-out, D1_2.p() must be null and the account page must be finishing.
        assertNull(D1_2.p())
        assertTrue(page.isFinishing)
    }

    @Test
    fun aNewUserSignsUpSignsOutAndSignsInAgain() {
        val signUp = signUpScreen()
        (signUp.binder.fourthView as EditText).setText("new@example.com")
        (signUp.binder.fifthView as EditText).setText("newpass1")
        (signUp.binder.ninthView as View).performClick()
        // The code travels through the server, so the test waits until the server has recorded one
        // for this address.
        waitFor("the code sent") { server.codeSentTo("new@example.com") != null }
        (signUp.binder.sixthView as EditText).setText(server.codeSentTo("new@example.com"))
        (signUp.binder.thirdView as View).performClick()
        waitFor("the sign-up") { signUp.isFinishing }
        assertEquals("new@example.com", D1_2.p()!!.email)
        accountPageShowsAndSignsOut(signUp, "new@example.com")

        // A wrong password leaves the form open, with the login-failed toast and D1_2.p() still
        // null.
        val refused = signIn("new@example.com", "wrongpass")
        assertFalse(refused.isFinishing)
        assertNull(D1_2.p())
        assertEquals(refused.getString(com.lp.diary.time.lock.R.string.error_login_failed), ShadowToast.getTextOfLatestToast())

        val form = signIn("new@example.com", "newpass1")
        waitFor("the account page") { form.isFinishing }
        accountPageShowsAndSignsOut(form, "new@example.com")
    }

    @Test
    fun aForgottenPasswordIsResetWithTheSentCode() {
        val signUp = signUpScreen()
        (signUp.binder.firstView as View).performClick()
        // The forgotten-password path starts from the same sign-in form, through the button that
        // opens ForgetFormActivity.
        val form = open(CHFormValidationActivity::class.java, next(signUp, CHFormValidationActivity::class.java))
        (form.binder.inks as View).performClick()
        val reset = open(ForgetFormActivity::class.java, next(form, ForgetFormActivity::class.java))
        (reset.binder.imprints as EditText).setText(server.email)
        (reset.binder.stitchColors as EditText).setText("renewed1")
        (reset.binder.bitmapCache as View).performClick()
        // The reset code comes from the server for the address the rule's server was given.
        waitFor("the code sent") { server.codeSentTo(server.email) != null }
        (reset.binder.inks as EditText).setText(server.codeSentTo(server.email))
        (reset.binder.colors as View).performClick()
        waitFor("the reset") { reset.isFinishing }

        // Signing in with the new password finishes the form, which confirms the reset took
        // effect.
        assertTrue(signIn(server.email, "renewed1").isFinishing)
    }
}
