/*
 * Closes the paywall activity's loading dialog when run as a coroutine block; the scope argument
 * is unused.
 */
package app.onboarding

import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity
import kotlinx.coroutines.CoroutineScope

class PaywallDismissLambda(val activity: OnboardingPaywallActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.dismissLoadingDialog()
    }
}
