/*
 * Coroutine block whose only work is closing the paywall activity's loading dialog; the scope is
 * ignored.
 */
package app.onboarding

import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity
import kotlinx.coroutines.CoroutineScope

class PaywallRefreshLambda(val activity: OnboardingPaywallActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.dismissLoadingDialog()
    }
}
