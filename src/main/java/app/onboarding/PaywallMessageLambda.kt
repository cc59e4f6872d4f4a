/*
 * Coroutine block that closes the paywall activity's loading dialog, then passes the message given
 * at construction to ToastHelper.showInfo.
 */
package app.onboarding

import app.toast.ToastHelper
import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity
import kotlinx.coroutines.CoroutineScope

class PaywallMessageLambda(val activity: OnboardingPaywallActivity, val message: String) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.dismissLoadingDialog()
        ToastHelper.showInfo(message, true)
    }
}
