/*
 * Coroutine block that closes the paywall activity's loading dialog and shows the constructor's
 * message via ToastHelper.showInfo; the scope goes unused.
 */
package app.onboarding

import app.toast.ToastHelper
import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity
import kotlinx.coroutines.CoroutineScope

class PaywallToastLambda(val activity: OnboardingPaywallActivity, val message: String) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.dismissLoadingDialog()
        ToastHelper.showInfo(message, true)
    }
}
