/*
 * Loads the full theme list on the IO dispatcher and returns early if the activity closed in the
 * meantime. Otherwise it appends the non-challenge themes to the activity's themes list and builds
 * a non-looping, manual banner of theme cards that peek at both sides and shrink via
 * CardPageTransformer. The banner then jumps to the stored selection, or failing that the current
 * theme, and applies that theme's colors.
 */
package app.onboarding

import android.view.View
import app.theme.ThemeBannerAdapter
import app.theme.ThemeColors
import app.theme.ThemeManager
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingThemeActivity
import com.lp.diary.time.lock.theme.ThemeUseType
import com.zhpan.bannerview.BannerViewPager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util5.AppUtils.Companion.dpToPx

suspend fun OnboardingThemeActivity.setupThemeBanner() {
    val allThemes = withContext(Dispatchers.IO) {
        app.common.AppUtils.buildThemeColorList()
    }
    // The work resumes after the IO call, when the activity may already be finishing or destroyed,
    // so its views are not touched then.
    if (isFinishing || isDestroyed) {
        return
    }
    val builtinThemes = themes
    // The activity's list is mutated in place, so each call appends another copy of the filtered
    // themes.
    builtinThemes.addAll(allThemes.filter { it.themeUseType != ThemeUseType.CHALLENGE })
    val banner: BannerViewPager<ThemeColors>? = findViewById(R.id.view_pager)
    if (banner != null) {
        // The neighbouring cards show 24dp on each side, with 20dp between pages.
        val pageWidth = 24.dpToPx()
        val pageMargin = 20.dpToPx()
        banner.setAdapter(ThemeBannerAdapter(this, themeAdapter, 1))
        banner.setLifecycleRegistry(lifecycle)
        banner.setAutoPlay(false)
        banner.setCanLoop(false)
        banner.setPageStyle(8)
        banner.setRevealWidth(pageWidth, pageWidth)
        banner.setPageMargin(pageMargin)
        banner.setIndicatorVisibility(View.GONE)
        banner.setPageTransformer(CardPageTransformer())
        // Pages are created from the list only after every option above is set.
        banner.create(builtinThemes)
        banner.registerOnPageChangeCallback(OnboardingThemePageListener(this))

        // A missing selectedThemeId falls back to the current theme's key. An unmatched key (-1)
        // falls back to page 0, and an empty list applies no colors because getOrNull(0) is null.
        val targetId = selectedThemeId ?: ThemeManager.currentTheme.themeKey
        val position = builtinThemes.indexOfFirst { it.themeKey == targetId }
        val safePosition = if (position >= 0) position else 0
        banner.setCurrentItem(safePosition)
        builtinThemes.getOrNull(safePosition)?.let { themeBean ->
            applyThemeColors(themeBean)
        }
    }
}
