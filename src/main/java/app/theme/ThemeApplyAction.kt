/*
 * Applies a chosen theme in one of three ways picked by kind. Kind 0 animates the change and sets
 * it through ThemeManager for every mode. Kind 1 saves the key under LIGHT_THEME and animates only
 * when it is not night time. Any other kind saves it under NIGHT_THEME and animates only at night.
 * Every branch ends with the same colored toast, and the saving branches create the shared
 * PrefsStore on first use.
 */
package app.theme

import app.common.util.AppContextProvider
import app.common2.PrefsStore
import app.theme.transition.ThemeTransitionManager
import app.toast.ToastHelper
import com.google.android.material.card.MaterialCardView
import layout.PreferenceFactory

/** Applies [theme] everywhere, as the light theme or as the night theme, depending on [kind]. */
class ThemeApplyAction(val theme: ThemeColors, val card: MaterialCardView, val kind: Int) : Function0<Any?> {
    override fun invoke() {
        val t = theme
        val mcv = card
        when (kind) {
            0 -> {
                ThemeTransitionManager.instance.animateThemeChange(t, mcv)
                ThemeManager.setAllTheme(t)
                ToastHelper.showToastSyncColored(androidx.work.impl.model.f.k(2131953599), false)
            }
            1 -> {
                // Animating only when the light slot is the one in use means a light theme picked
                // at night is saved with no visible change.
                if (!ThemeManager.isNightTime()) {
                    ThemeTransitionManager.instance.animateThemeChange(t, mcv)
                }
                // Lazily create the shared preference store.
                if (PrefsStore.instance == null) {
                    val context = AppContextProvider.context
                    val store = PrefsStore(17)
                    // The preferences are set before the instance, so a non-null instance always
                    // comes with prefs ready.
                    PrefsStore.prefs = PreferenceFactory.create(0, context.applicationContext, context.packageName, "_preferences")
                    PrefsStore.instance = store
                }
                // Throws if the instance is still null; the value itself is not used.
                PrefsStore.instance!!
                // Only the theme key is saved, not the theme object.
                PrefsStore.putString2("LIGHT_THEME", t.themeKey)
                ToastHelper.showToastSyncColored(androidx.work.impl.model.f.k(2131953599), false)
            }
            else -> {
                // The mirror of kind 1: a night theme picked by day is saved silently.
                if (ThemeManager.isNightTime()) {
                    ThemeTransitionManager.instance.animateThemeChange(t, mcv)
                }
                // Lazily create the shared preference store.
                if (PrefsStore.instance == null) {
                    val context = AppContextProvider.context
                    val store = PrefsStore(17)
                    PrefsStore.prefs = PreferenceFactory.create(0, context.applicationContext, context.packageName, "_preferences")
                    PrefsStore.instance = store
                }
                PrefsStore.instance!!
                PrefsStore.putString2("NIGHT_THEME", t.themeKey)
                ToastHelper.showToastSyncColored(androidx.work.impl.model.f.k(2131953599), false)
            }
        }
    }
}
