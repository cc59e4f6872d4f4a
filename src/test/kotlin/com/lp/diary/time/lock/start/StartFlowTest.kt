package com.lp.diary.time.lock.start

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.common2.PrefsStore
import app.display.AppState
import app.theme.ThemeManager
import com.lp.diary.time.lock.theme.ThemeUseType
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.activity.LaunchActivity
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity
import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingThemeActivity
import com.lp.diary.time.lock.feature.home.HomeActivity
import com.lp.diary.time.lock.feature.list.PerActivity
import java.time.Duration
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The program's start as a new user meets it: LockTimeApplication from the manifest, then
 * LaunchActivity (splash, consent, five guide pages), the theme screen and the paywall, up to
 * HomeActivity; a later run goes to HomeActivity at once. Also the week-start rule.
 */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private val app get() = RuntimeEnvironment.getApplication() as LockTimeApplication

    /**
     * Each test is a fresh install, but the tests share one class loader: the preference store
     * that LaunchActivity opens once per process would still hold the previous test's
     * preferences (its hadShowLaunch), so it is dropped here as a new process would start without it.
     */
    @Before
    fun freshProcess() {
        PrefsStore.instance = null
        PrefsStore.prefs = null
    }

    /** Runs the main looper (and lets the splash's background delay pass) until [done] holds. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Starts LaunchActivity and accepts the consent dialog that follows the splash. */
    private fun launchAndAgree(): LaunchActivity {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { launch.viewPager != null }
        return launch
    }

    private fun next(launch: LaunchActivity, button: View, page: Int) {
        button.performClick()
        idleUntil { launch.viewPager!!.currentItem == page }
    }

    private fun started(activity: android.app.Activity): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun firstRunWalksTheGuideThemeAndPaywallToHome() {
        val launch = launchAndAgree()
        next(launch, launch.introPage!!.requireView().findViewById(R.id.btn_start), 1)
        launch.chartPage!!.requireView().findViewById<EditText>(R.id.input_field).setText("Ann")
        next(launch, launch.chartPage!!.requireView().findViewById(R.id.btn_continue), 2)
        next(launch, launch.reportPage!!.requireView().findViewById(R.id.btnStart), 3)
        launch.goalPage!!.moodViews[0].performClick()
        next(launch, launch.goalPage!!.requireView().findViewById(R.id.btn_continue), 4)
        launch.cardPage!!.axisCard.performClick()
        launch.cardPage!!.requireView().findViewById<View>(R.id.btn_continue).performClick()

        val toTheme = started(launch)
        assertEquals(OnboardingThemeActivity::class.java.name, toTheme.component!!.className)
        val theme = Robolectric.buildActivity(OnboardingThemeActivity::class.java, toTheme).setup().get()
        idleUntil { theme.themes.isNotEmpty() }
        theme.findViewById<View>(2131362041).performClick() // skip: keep the first theme
        // a user who paid nothing keeps a free theme: the default one, first in the list
        assertEquals(ThemeUseType.FREE, ThemeManager.getCurrentTheme().themeUseType)
        assertEquals(ThemeManager.defaultTheme().themeKey, ThemeManager.getCurrentTheme().themeKey)
        val toPaywall = started(theme)
        val home = when (toPaywall.component!!.className) {
            OnboardingPaywallActivity::class.java.name -> {
                val paywall = Robolectric.buildActivity(OnboardingPaywallActivity::class.java, toPaywall).setup().get()
                paywall.findViewById<View>(2131362011).performClick() // close: nothing bought
                started(paywall)
            }
            else -> {
                assertEquals(PerActivity::class.java.name, toPaywall.component!!.className)
                val per = Robolectric.buildActivity(PerActivity::class.java, toPaywall).setup().get()
                per.launchHomeAndFinish()
                started(per)
            }
        }
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
    }

    @Test
    fun laterRunGoesStraightToHome() {
        val first = launchAndAgree()
        next(first, first.introPage!!.requireView().findViewById(R.id.btn_start), 1)
        first.finish()

        val later = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        idleUntil { shadowOf(later).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, started(later).component!!.className)
        assertNull(later.viewPager)
    }

    @Test
    fun leavingDuringTheSplashShowsNoConsentOnTheClosedScreen() {
        Robolectric.buildActivity(LaunchActivity::class.java).setup().pause().stop().destroy()
        // the splash's background delay passes
        Thread.sleep(600)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun firstDayOfWeekFollowsTheSimCountry() {
        val prefs = app.getSharedPreferences(app.packageName + "_preferences", 0)
        val tm = shadowOf(app.getSystemService(TelephonyManager::class.java))
        for ((iso, day) in listOf("de" to Calendar.MONDAY, "us" to Calendar.SUNDAY, "zz" to Calendar.SUNDAY)) {
            prefs.edit().remove("FIRST_DAY_OF_WEEK").commit()
            tm.setSimCountryIso(iso)
            app.onCreate()
            assertEquals(iso, day, AppState.firstDayOfWeek)
            assertEquals(iso, day, prefs.getInt("FIRST_DAY_OF_WEEK", -1))
        }
        // Once stored, the choice stays whatever the SIM says.
        tm.setSimCountryIso("de")
        prefs.edit().putInt("FIRST_DAY_OF_WEEK", Calendar.SATURDAY).commit()
        app.onCreate()
        assertEquals(Calendar.SATURDAY, AppState.firstDayOfWeek)
    }
}
