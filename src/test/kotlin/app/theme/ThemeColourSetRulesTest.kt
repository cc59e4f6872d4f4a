/*
 * Tests the ThemeManager rules for the theme set. Each ThemeKeys id maps to exactly one theme, day
 * themes never share a base colour, and the default is the white theme. Ending membership resets
 * the stored light and night themes to the default unless the set theme is free. A theme set while
 * the system is in night mode is stored as the night theme only. The test reads the stored keys
 * straight from the default shared preferences file, and teardown puts the default theme back.
 */
package app.theme

import android.content.Context
import com.lp.diary.time.lock.data.constant.PrefsKey
import com.lp.diary.time.lock.theme.ThemeKeys
import com.lp.diary.time.lock.theme.ThemeUseType
import app.theme.transition.ThemeTransitionManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ThemeColourSetRulesTest {

    /**
     * The default preferences file, named after the package plus "_preferences", where the tests
     * read the theme keys.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().let {
        it.getSharedPreferences(it.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    /**
     * ThemeManager and the transition live data are process-wide objects, so both are reset to let
     * the next test start from the default theme.
     */
    @After
    fun restoreDefaultTheme() {
        ThemeManager.setAllTheme(ThemeManager.defaultTheme())
        ThemeTransitionManager.themeLiveData.value = ThemeManager.defaultTheme()
    }

    @Test
    fun eachThemeKeyNamesOneThemeAndTheDayThemesHaveTheirOwnBaseColour() {
        val all = ThemeManager.allThemes()
        // Comparing sorted lists rules out both missing themes and duplicated keys.
        assertEquals(ThemeKeys.values().map { it.id }.sorted(), all.map { it.themeKey }.sorted())
        ThemeKeys.values().forEach { assertEquals(it.id, ThemeManager.getThemeById(it.id)!!.themeKey) }
        val day = all.filter { !it.isDarkMode }
        // If two day themes shared a base colour, the set would be smaller than the list.
        assertEquals(day.size, day.map { it.baseColor }.toSet().size)
        assertNull(ThemeManager.getThemeById("NO_SUCH_THEME"))
        assertEquals(ThemeKeys.WHITE_THEME.id, ThemeManager.defaultTheme().themeKey)
    }

    @Test
    fun endingMembershipTurnsStoredPremiumThemesBackToTheDefault() {
        // Ocean mist is set for both day and night before the reset, standing for a premium theme.
        ThemeManager.setAllTheme(ThemeManager.getThemeById(ThemeKeys.OCEAN_MIST_THEME.id)!!)
        ThemeManager.resetPremiumThemes()
        assertEquals(ThemeKeys.WHITE_THEME.id, ThemeManager.getCurrentTheme().themeKey)
        // The reset rewrites both stored keys, not just the current theme.
        assertEquals(ThemeKeys.WHITE_THEME.id, prefs.getString(PrefsKey.LIGHT_THEME, null))
        assertEquals(ThemeKeys.WHITE_THEME.id, prefs.getString(PrefsKey.NIGHT_THEME, null))
    }

    @Test
    fun aFreeThemeOutlivesTheEndOfMembership() {
        val green = ThemeManager.getThemeById(ThemeKeys.GREEN_THEME.id)!!
        assertEquals(ThemeUseType.FREE, green.themeUseType)
        ThemeManager.setAllTheme(green)
        ThemeManager.resetPremiumThemes()
        assertEquals(green.themeKey, ThemeManager.getCurrentTheme().themeKey)
        assertEquals(green.themeKey, prefs.getString(PrefsKey.LIGHT_THEME, null))
    }

    @Test
    fun aThemeSetAtNightIsKeptAsTheNightThemeOnly() {
        RuntimeEnvironment.setQualifiers("+night")
        ThemeManager.setTheme(ThemeManager.getThemeById(ThemeKeys.GREEN_THEME.id)!!)
        assertEquals(ThemeKeys.GREEN_THEME.id, prefs.getString(PrefsKey.NIGHT_THEME, null))
        // Setting a theme at night leaves the light key unwritten.
        assertNull(prefs.getString(PrefsKey.LIGHT_THEME, null))
    }

    @Test
    fun theStoredNightThemeTakesOverWhenTheSystemTurnsToNight() {
        // A synchronous commit, so the night key is stored before setTheme and the qualifier
        // change read it.
        prefs.edit().putString(PrefsKey.NIGHT_THEME, ThemeKeys.NIGHT1_THEME.id).commit()
        ThemeManager.setTheme(ThemeManager.getThemeById(ThemeKeys.GREEN_THEME.id)!!)
        RuntimeEnvironment.setQualifiers("+night")
        assertEquals(ThemeKeys.NIGHT1_THEME.id, ThemeManager.getCurrentTheme().themeKey)
    }
}
