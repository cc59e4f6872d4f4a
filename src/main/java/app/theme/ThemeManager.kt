package app.theme

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import app.theme2.InkNightTheme
import app.theme2.Night1Theme
import app.theme2.ThemeVariant
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.data.constant.PrefsKey
import com.lp.diary.time.lock.theme.ThemeUseType

/**
 * Holds the theme in use. The user picks a light theme and a night theme (PrefsKey.LIGHT_THEME,
 * PrefsKey.NIGHT_THEME); the one matching the system's night mode is current. A missing or unknown
 * key gives the default theme (white).
 */
object ThemeManager {

    private var theme: ThemeColors? = null
    private var themeIsNight = false

    @get:JvmName("instanceRef")
    val instance: ThemeManager
        get() = this

    @JvmStatic
    fun getInstance(): ThemeManager = this

    @get:JvmName("currentThemeValue")
    val currentTheme: ThemeColors
        get() = getCurrentTheme()

    @JvmStatic
    fun getCurrentTheme(): ThemeColors {
        val night = isNightTime()
        if (night == themeIsNight) theme?.let { return it }
        val key = if (night) PrefsKey.NIGHT_THEME else PrefsKey.LIGHT_THEME
        val loaded = getThemeById(prefs()?.getString(key, null)) ?: defaultTheme()
        theme = loaded
        themeIsNight = night
        return loaded
    }

    @JvmStatic
    fun currentTheme(): ThemeColors = getCurrentTheme()

    @JvmStatic
    fun current(): ThemeColors = getCurrentTheme()

    @JvmStatic
    fun getActiveTheme(): ThemeColors = getCurrentTheme()

    @JvmStatic
    fun defaultTheme(): ThemeColors = ThemeVariant(9)

    @JvmStatic
    fun getDefaultTheme(): ThemeColors = defaultTheme()

    @JvmStatic
    fun defaultColors(): ThemeColors = defaultTheme()

    /** Every theme the app has, one per ThemeKeys entry. */
    @JvmStatic
    fun allThemes(): List<ThemeColors> {
        val list = ArrayList<ThemeColors>()
        for (i in 0..10) list.add(ThemeVariant(i))
        list.add(Night1Theme())
        list.add(InkNightTheme())
        return list
    }

    @JvmStatic
    fun getThemeById(id: String?): ThemeColors? {
        if (id.isNullOrEmpty()) return null
        return allThemes().firstOrNull { it.getThemeKey() == id }
    }

    /** Makes [newTheme] current and keeps it as the theme of the present period (day or night). */
    @JvmStatic
    fun setTheme(newTheme: ThemeColors) {
        theme = newTheme
        themeIsNight = isNightTime()
        val key = if (themeIsNight) PrefsKey.NIGHT_THEME else PrefsKey.LIGHT_THEME
        prefs()?.edit()?.putString(key, newTheme.getThemeKey())?.apply()
    }

    /** Makes [newTheme] current and keeps it as both the light and the night theme. */
    @JvmStatic
    fun setAllTheme(newTheme: ThemeColors) {
        theme = newTheme
        themeIsNight = isNightTime()
        prefs()?.edit()
            ?.putString(PrefsKey.LIGHT_THEME, newTheme.getThemeKey())
            ?.putString(PrefsKey.NIGHT_THEME, newTheme.getThemeKey())
            ?.apply()
    }

    /** True while the system is in night mode, when the night theme is the active one. */
    @JvmStatic
    fun isNightTime(): Boolean {
        val context = LockTimeApplication.instance ?: return false
        return (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Called when membership ends: a stored light or night theme that is premium goes back to the
     * default theme, and so does the current one.
     */
    @JvmStatic
    fun resetPremiumThemes() {
        val store = prefs()
        for (key in arrayOf(PrefsKey.LIGHT_THEME, PrefsKey.NIGHT_THEME)) {
            val stored = getThemeById(store?.getString(key, null)) ?: continue
            if (stored.getThemeUseType() == ThemeUseType.PREMIUM) {
                store?.edit()?.putString(key, defaultTheme().getThemeKey())?.apply()
            }
        }
        val active = theme
        if (active != null && active.getThemeUseType() == ThemeUseType.PREMIUM) theme = defaultTheme()
    }

    private fun prefs(): SharedPreferences? {
        val context = LockTimeApplication.instance ?: return null
        return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }
}
