/*
 * Coroutine block that closes the paywall activity's loading dialog before opening the purchase
 * dialog through the static OnboardingPaywallActivity.showPurchaseDialog.
 */
package app.onboarding

import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity
import kotlinx.coroutines.CoroutineScope

class PaywallStartLambda(val activity: OnboardingPaywallActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.dismissLoadingDialog()
        OnboardingPaywallActivity.showPurchaseDialog(activity)
    }
}
