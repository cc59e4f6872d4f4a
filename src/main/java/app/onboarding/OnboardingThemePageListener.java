/*
 * Keeps the onboarding theme picker in step with its pager: each page selection records that
 * page's theme key as the selected id and applies its colours to the activity.
 */
package app.onboarding;

import androidx.viewpager2.widget.ViewPager2;

import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingThemeActivity;

import app.theme.ThemeColors;

public final class OnboardingThemePageListener extends ViewPager2.OnPageChangeCallback {

    public final OnboardingThemeActivity activity;

    public OnboardingThemePageListener(OnboardingThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        OnboardingThemeActivity activity = this.activity;

        ThemeColors themeColors = kotlin.collections.CollectionsKt.getOrNull(activity.getThemes(), position);

        // Positions beyond the theme list give null and are ignored.
        if (themeColors != null) {
            activity.setSelectedThemeId(themeColors.getThemeKey());
            activity.applyThemeColors(themeColors);
        }
    }
}
