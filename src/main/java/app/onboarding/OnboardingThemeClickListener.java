/*
 * Handles the two buttons of the onboarding theme picker. Code 0 applies the first theme in the
 * list, or the current theme when the list is empty, and moves on. Any other code takes the theme
 * on the banner pager's current page. A premium theme sends the user to the paywall with its key
 * and without applying it, unless shouldBypassInit is true; other themes are applied at once. The
 * next screen is home when shouldBypassInit is true, otherwise PremiumGate when isCHAccountSys is
 * true, otherwise OnboardingPaywallActivity.
 */
package app.onboarding;

import android.content.Intent;
import android.view.View;

import com.lp.diary.time.lock.R;
import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity;
import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingThemeActivity;
import com.lp.diary.time.lock.feature.list.PremiumGate;
import com.lp.diary.time.lock.theme.ThemeUseType;
import com.zhpan.bannerview.BannerViewPager;

import app.theme.ThemeColors;
import app.theme.ThemeManager;
import app.theme.transition.ThemeTransitionManager;
import app.util6.ErrorReporter;

public final class OnboardingThemeClickListener implements View.OnClickListener {

    public final OnboardingThemeActivity activity;
    public final int action;

    public OnboardingThemeClickListener(OnboardingThemeActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {

        OnboardingThemeActivity activity = this.activity;

        switch (action) {

            case 0: {

                // 选中主题为空时使用当前主题
                ThemeColors defaultTheme =
                        kotlin.collections.CollectionsKt.firstOrNull(activity.getThemes());

                if (defaultTheme == null) {
                    defaultTheme = ThemeManager.getCurrentTheme();
                }

                ThemeTransitionManager.INSTANCE.getThemeLiveData().setValue(defaultTheme);
                ThemeManager.setTheme(defaultTheme);

                // On the bypass path home opens without this code finishing the activity; the
                // paywall paths below do finish it.
                if (ErrorReporter.getSdk().shouldBypassInit()) {
                    activity.openHome();
                } else {
                    if (ErrorReporter.getSdk().isCHAccountSys()) {
                        PremiumGate.INSTANCE.startPerActivity(activity, true, null);
                    } else {
                        activity.startActivity(
                                new Intent(activity, OnboardingPaywallActivity.class));
                    }
                    activity.finish();
                }
                break;
            }

            default: {

                v.performHapticFeedback(4);

                BannerViewPager pager = activity.findViewById(R.id.view_pager);
                // If the pager view is missing, the position falls back to page 0.
                int position = pager != null ? pager.getCurrentItem() : 0;

                ThemeColors selectedTheme =
                        kotlin.collections.CollectionsKt.getOrNull(activity.getThemes(), position);

                // getOrNull gives null for a position outside the theme list, so the click then
                // does nothing beyond the haptic feedback.
                if (selectedTheme != null) {

                    boolean shouldSkipPurchase =
                            ErrorReporter.getSdk().shouldBypassInit();

                    if (selectedTheme.getThemeUseType()
                            == ThemeUseType.PREMIUM
                            && !shouldSkipPurchase) {

                        // The premium path does not finish this activity, so leaving the paywall
                        // returns to the picker with no theme applied.
                        if (ErrorReporter.getSdk().isCHAccountSys()) {
                            PremiumGate.INSTANCE.startPerActivity(
                                    activity,
                                    true,
                                    selectedTheme.getThemeKey()
                            );
                        } else {
                            String pid = selectedTheme.getThemeKey();
                            Intent intent = new Intent(
                                    activity,
                                    OnboardingPaywallActivity.class
                            );
                            // A null theme key leaves the "pendingThemeId" extra out rather than
                            // storing null.
                            if (pid != null) {
                                intent.putExtra("pendingThemeId", pid);
                            }
                            activity.startActivity(intent);
                        }
                    } else {

                        // Free themes, and premium ones when bypassing, are applied before any
                        // navigation.
                        ThemeTransitionManager.INSTANCE.getThemeLiveData().setValue(selectedTheme);
                        ThemeManager.setTheme(selectedTheme);

                        if (!shouldSkipPurchase) {
                            if (ErrorReporter.getSdk().isCHAccountSys()) {
                                PremiumGate.INSTANCE.startPerActivity(activity, true, null);
                            } else {
                                activity.startActivity(
                                        new Intent(activity, OnboardingPaywallActivity.class));
                            }
                            activity.finish();
                        } else {
                            activity.openHome();
                        }
                    }
                }
                break;
            }
        }
    }
}
