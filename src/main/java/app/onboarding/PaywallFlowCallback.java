/*
 * Serves as both ActionCallback and CancelListener for the onboarding paywall. When a theme id is
 * pending, run applies that theme and opens home. Otherwise it shows the subscription dialog if
 * hadMultiplePurchaseProduct is true, or notifies GuideManager and opens home. Cancelling only
 * dismisses the loading dialog.
 */
package app.onboarding;

import com.lp.diary.time.lock.feature.dialog.AppDialogs;
import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity;

import app.dialog.ActionCallback;
import app.dialog.CancelListener;
import app.dialog2.TaskDispatcher;
import app.guide.GuideManager;
import app.theme.ThemeColors;
import app.theme.ThemeManager;
import app.theme.transition.ThemeTransitionManager;
import app.util6.ErrorReporter;

public final class PaywallFlowCallback implements ActionCallback, CancelListener {

    public final OnboardingPaywallActivity activity;

    public PaywallFlowCallback(OnboardingPaywallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        OnboardingPaywallActivity activity = this.activity;

        if (activity.getPendingThemeId() != null) {

            String pendingId = activity.getPendingThemeId();

            // An id with no matching theme still opens home, with the theme left unchanged.
            if (pendingId != null) {
                ThemeColors target = ThemeManager.getThemeById(pendingId);
                if (target != null) {
                    ThemeTransitionManager.INSTANCE
                            .getThemeLiveData()
                            .setValue(target);
                    ThemeManager.setTheme(target);
                }
            }

            // The pending-theme path opens home without calling notifyAccountCloudSeq.
            activity.openHome();

        } else {

            try {

                if (ErrorReporter.getSdk().hadMultiplePurchaseProduct()) {

                    AppDialogs.showSubscriptionDialog(
                            activity,
                            new TaskDispatcher(
                                    13,
                                    activity
                            ));

                } else {
                    GuideManager.notifyAccountCloudSeq();
                    activity.openHome();
                }

            } catch (Exception ignored) {
                // Any exception in the try block falls back to the plain path, so the user still
                // reaches home.
                GuideManager.notifyAccountCloudSeq();
                activity.openHome();
            }
        }
    }

    @Override
    public void onCancel() {
        // No navigation follows a cancel; the static helper on the activity takes the activity as
        // its argument.
        OnboardingPaywallActivity.dismissLoadingDialog(activity);
    }
}
