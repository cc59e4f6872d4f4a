/*
 * Handles the onboarding paywall's buttons, and the action code given at construction picks the
 * behaviour. Code 0 closes the paywall, applying a pending theme if there is one, or opens home
 * when none is pending. Code 1 buys the loaded product and 2 restores purchases; both show a
 * loading dialog and pass the outcome to a dispatcher object that holds the activity. Code 3 opens
 * the user policy page, and any other code opens the privacy policy page.
 */
package app.onboarding;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity;
import com.lp.diary.time.lock.feature.privacy.OnlineLongTextPageActivity;
import com.lp.diff.common.data.ProductInfo;

import app.dispatch2.TaggedDispatcher;
import app.theme.ThemeColors;
import app.theme.ThemeManager;
import app.theme.transition.ThemeTransitionManager;
import app.util6.ErrorReporter;
import app.wrapper.DispatchAdapter;

public final class OnboardingPaywallClickListener implements View.OnClickListener {

    public final int action;
    public final OnboardingPaywallActivity activity;

    public OnboardingPaywallClickListener(OnboardingPaywallActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        switch (action) {

            case 0: {

                ErrorReporter.getSdk().getEventTracker();

                if (activity.getPendingThemeId() != null) {
                    // When a theme is pending and shouldBypassInit is false, the paywall just
                    // closes and the theme is not applied.
                    if (!ErrorReporter.getSdk().shouldBypassInit()) {
                        activity.finish();
                        return;
                    }

                    // Reads the id again into a local so the null check covers the exact value
                    // passed to getThemeById; an unknown id leaves the theme unchanged.
                    String themeIdx = activity.getPendingThemeId();
                    if (themeIdx != null) {
                        ThemeColors target = ThemeManager.getThemeById(themeIdx);
                        if (target != null) {
                            // Both the theme live data and ThemeManager are set, the same pair
                            // every theme-applying path in this package updates.
                            ThemeTransitionManager.INSTANCE.getThemeLiveData().setValue(target);
                            ThemeManager.setTheme(target);
                        }
                    }
                    activity.finish();
                } else {
                    activity.openHome();
                }
                break;
            }

            case 1: {

                v.performHapticFeedback(4);

                ProductInfo toPurchase = activity.getProductInfo();

                // Without a loaded product the click only logs a warning tagged with the thread
                // name, and no loading dialog appears.
                if (toPurchase == null) {
                    Log.w("OnboardingPaywall",
                            Thread.currentThread().getName() + ":年订阅商品未加载");
                    return;
                }

                // The loading dialog is shown before the purchase starts; the DispatchAdapter
                // receives the result together with the activity.
                activity.showLoadingDialog();
                ErrorReporter.getSdk().purchaseProduct(
                        activity,
                        toPurchase,
                        new DispatchAdapter(
                                8,
                                activity
                        )
                );
                break;
            }

            case 2: {

                activity.showLoadingDialog();
                ErrorReporter.getSdk().restorePurchaseProduct(
                        activity,
                        new TaggedDispatcher(
                                12,
                                activity
                        )
                );
                break;
            }

            case 3: {

                Intent intent = new Intent(
                        activity,
                        OnlineLongTextPageActivity.class
                );
                intent.putExtra(
                        "CONTENT_TYPE",
                        "POLICY_USER"
                );
                activity.startActivity(intent);
                break;
            }

            // Reached for every action other than 0 to 3, so the privacy link uses this same
            // listener class.
            default: {

                Intent intent = new Intent(
                        activity,
                        OnlineLongTextPageActivity.class
                );
                intent.putExtra(
                        "CONTENT_TYPE",
                        "POLICY_PRIVACY"
                );
                activity.startActivity(intent);
                break;
            }
        }
    }
}
