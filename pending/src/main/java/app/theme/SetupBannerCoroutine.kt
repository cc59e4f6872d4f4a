/*
 * Loads the theme list on the IO dispatcher, then back on the caller's dispatcher fills the
 * activity's themes, sets the apply card's debounced click, and configures the banner with an
 * adapter, the activity lifecycle, side offsets and a page-change listener. The starting page is
 * the loaded theme whose key matches selectedThemeId, or ThemeManager's current theme when no id
 * is set. Page 0 is used when nothing matches. The themes must be added before the lookups and
 * before the banner receives the list, and selectPendingTheme runs only after the starting page is
 * set.
 */
package app.theme

import app.actions.ClickAction
import app.util5.AppUtils
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.theme.ThemeDesignActivity
import com.zhpan.bannerview.BannerViewPager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads the themes and sets up the theme banner of [activity]. */
suspend fun setupBanner(activity: ThemeDesignActivity) {
    // Only the loading leaves the caller's dispatcher; every later step touches views and so needs
    // the main thread.
    val newThemes = withContext(Dispatchers.IO) { loadThemes() }
        activity.themes.addAll(newThemes)
        AppUtils.setDebouncedClickListener(activity.binder.applyCard as MaterialCardView, 500L, ClickAction(2, activity))
        val currentTheme = when (activity.selectedThemeId) {
            null -> ThemeManager.currentTheme()
            else -> activity.themes.find { it.getThemeKey() == activity.selectedThemeId }
        }
        // The lookup by key yields the instance held in activity.themes, which indexOf below
        // needs; ThemeManager's theme may be a different object with the same key.
        val selectedTheme = activity.themes.find {
            // This finds nothing if selectedThemeId names a theme missing from the loaded list.
            it.getThemeKey() == currentTheme?.getThemeKey()
        }
        // One 14 dp value feeds both offsets set below.
        val startOffsetCardPx = AppUtils.dpToPx(14)
        // Kind 0 makes the adapter bind each page at scale 0.85.
        val adapter = ThemeBannerAdapter(
            activity,
            activity.themeLoader,
            0,
        )
        val banner = activity.binder.banner as BannerViewPager<ThemeColors>
        banner.i = adapter
        val lifecycle = activity.lifecycle
        lifecycle.a(banner)
        banner.n = lifecycle
        banner.g.a().c = false
        if (banner.g.a().c) banner.g.a().b = true
        banner.g.a().b = false
        banner.g.a().c = false
        banner.g.a().h = 4
        banner.g.a().f = startOffsetCardPx
        banner.g.a().g = startOffsetCardPx
        banner.g.a().i = 8
        // The list is handed over only after all settings are made.
        banner.b(activity.themes)
        (activity.binder.banner as BannerViewPager<ThemeColors>).j = ThemePageChangeListener(activity)
        if (selectedTheme != null) {
            val initIndex = activity.themes.indexOf(selectedTheme)
            if (initIndex >= 0) {
                (activity.binder.banner as BannerViewPager<ThemeColors>).setCurrentItem(initIndex)
            } else {
                (activity.binder.banner as BannerViewPager<ThemeColors>).setCurrentItem(0)
            }
        } else {
            (activity.binder.banner as BannerViewPager<ThemeColors>).setCurrentItem(0)
        }
        (activity.binder.applyCard as MaterialCardView).bringToFront()
        // Runs last, once the starting page is chosen.
        activity.selectPendingTheme()
}
