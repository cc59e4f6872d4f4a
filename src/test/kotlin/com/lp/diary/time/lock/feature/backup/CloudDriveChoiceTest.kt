/*
 * Runs the backup screen under Robolectric and taps a cloud drive card on a screen that has no
 * drive signed in. Each test starts from the same host: notification permission granted, battery
 * optimisation ignored for the package, and the prefs, cloud state and toast history reset, all
 * before the screen is built. The tests find visible text by walking the window's views rather
 * than by id. The screen is run down through pause, stop and destroy after each test.
 */
package com.lp.diary.time.lock.feature.backup

import android.Manifest
import android.os.PowerManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * The other drives chosen on the backup screen, none signed in: their sign-in stand-ins answer
 * "not signed in", and the screen asks for the authorization (Google Drive) or the app account
 * (Aliyun Drive) instead of syncing.
 */
@RunWith(RobolectricTestRunner::class)
class CloudDriveChoiceTest {
    private lateinit var screen: ActivityController<BackupActivity>
    /**
     * A getter, so each use reads the Robolectric application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun openScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // These resets come before the screen is built, so the new activity starts from cleared
        // settings, cloud state and toasts rather than from what an earlier test left.
        ProcessState.freshPrefs()
        ProcessState.freshCloud()
        ShadowToast.reset()
        // setup() drives the activity up to resumed, so its cards can be clicked at once.
        screen = Robolectric.buildActivity(BackupActivity::class.java).setup()
    }

    @After
    fun closeScreen() {
        screen.pause().stop().destroy()
    }

    /**
     * Depth-first over the view tree, in child order; a TextView counts only when isShown, which
     * also needs its ancestors to be visible, so hidden dialogs and panels add nothing.
     */
    private fun shown(view: View = screen.get().window.decorView): List<TextView> = when (view) {
        is TextView -> if (view.isShown) listOf(view) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Exact string match against the resource text; it returns null when none is shown, which lets
     * waitFor keep polling.
     */
    private fun shownText(res: Int) = shown().firstOrNull { it.text.toString() == app.getString(res) }

    @Test
    fun googleDriveAsksForAuthorizationAndTheSignInFails() {
        screen.get().binder.googleDriveCard.performClick()
        waitFor({ "the authorization dialog: " + shown().map { it.text } }) { shownText(R.string.google_native_auth_tips) != null }
        // The !! fails the test if the full-access line is not shown next to the tips.
        shownText(R.string.authorize_full_access)!!
        // OK goes to the sign-in, which the stand-in answers as failed: the login-failure message
        shownText(android.R.string.ok)!!.performClick()
        // Toasts were reset in openScreen, so any toast seen here comes from this sign-in.
        waitFor({ "the sign-in answer, toast: " + ShadowToast.getTextOfLatestToast() }) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(2131951938), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aliyunDriveWithoutAuthorizationAsksToSignIn() {
        screen.get().binder.aliPanCard.performClick()
        waitFor({ "the sign-in dialog: " + shown().map { it.text } }) { shownText(R.string.alipan_need_auth_as_diary_account) != null }
        // There is no separate wait for the toast: it must already be posted by the time the
        // dialog text appears.
        assertEquals(app.getString(R.string.alipana_auth_noauth_ask_login), ShadowToast.getTextOfLatestToast())
    }
}
