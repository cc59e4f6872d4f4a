package com.lp.diary.time.lock.theme

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.theme.ThemeManager
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.data.constant.PrefsKey
import com.lp.diary.time.lock.feature.bottombar.InnerShaderCircleView
import com.lp.diary.time.lock.feature.home.HomeActivity
import com.lp.diary.time.lock.feature.list.PerActivity
import com.zhpan.bannerview.BannerViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.After
import app.theme.transition.ThemeTransitionManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ThemeDesignActivityTest {

    /** The home screen is closed: a live one observes the process-wide diary state in later tests. */
    private var homeScreen: ActivityController<HomeActivity>? = null

    @After
    fun closeHome() {
        homeScreen?.pause()?.stop()?.destroy()
    }

    /** The theme in use lives in process-wide fields: later tests start from the default theme. */
    @After
    fun restoreDefaultTheme() {
        ThemeManager.setAllTheme(ThemeManager.defaultTheme())
        ThemeTransitionManager.themeLiveData.value = ThemeManager.defaultTheme()
    }

    private fun find(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
    }

    /** Opens the theme screen, swipes the banner to the theme [key] and taps the card under it. */
    private fun pickOnBanner(key: String): ThemeDesignActivity {
        val activity = Robolectric.buildActivity(ThemeDesignActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val pager = activity.binder.pager as BannerViewPager<*>
        pager.setCurrentItem(activity.themes.indexOfFirst { it.themeKey == key })
        shadowOf(Looper.getMainLooper()).idle()
        (activity.binder.card as MaterialCardView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun aFreeThemePickedForDayAndNightBecomesTheHomeColours() {
        val green = ThemeKeys.GREEN_THEME.id
        val activity = pickOnBanner(green)
        // the sheet asks where to use it: "day and night" is its first option
        val sheet = ShadowDialog.getLatestDialog()
        val both = activity.getString(R.string.string_1307c0)
        find(sheet.window!!.decorView) { it.contentDescription == both }!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(green, ThemeManager.getCurrentTheme().themeKey)
        val prefs = RuntimeEnvironment.getApplication().let { it.getSharedPreferences(it.packageName + "_preferences", 0) }
        assertEquals(green, prefs.getString(PrefsKey.LIGHT_THEME, null))
        assertEquals(green, prefs.getString(PrefsKey.NIGHT_THEME, null))
        // the home screen's bottom bar circle is painted in the green theme's colour
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().also { homeScreen = it }.get()
        shadowOf(Looper.getMainLooper()).idle()
        val circle = find(home.window.decorView) { it is InnerShaderCircleView } as InnerShaderCircleView
        assertEquals(ThemeManager.getThemeById(green)!!.baseColor, circle.color)
        assertNotEquals(ThemeManager.defaultTheme().baseColor, circle.color)
    }

    @Test
    fun aPremiumThemeSendsAFreeUserToTheStore() {
        val before = ThemeManager.getCurrentTheme().themeKey
        val activity = pickOnBanner(ThemeKeys.OCEAN_MIST_THEME.id)
        val next: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(PerActivity::class.java.name, next.component!!.className)
        // no sheet to apply it, and the theme in use stays
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(before, ThemeManager.getCurrentTheme().themeKey)
    }
}
