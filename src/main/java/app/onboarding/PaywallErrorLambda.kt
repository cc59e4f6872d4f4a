/*
 * Coroutine block that closes the paywall activity's loading dialog first and then passes
 * f.k(2131952422) to ToastHelper.showError.
 */
package app.onboarding

import androidx.work.impl.model.f
import app.toast.ToastHelper
import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity
import kotlinx.coroutines.CoroutineScope

class PaywallErrorLambda(val activity: OnboardingPaywallActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.dismissLoadingDialog()
        ToastHelper.showError(f.k(2131952422), true)
    }
}
