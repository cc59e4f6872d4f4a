/*
 * On success this coroutine block closes the paywall's loading dialog, shows f.k(2131952423)
 * through ToastHelper.showSuccess and finally calls GuideManager.notifyAccountCloudSeq.
 */
package app.onboarding

import androidx.work.impl.model.f
import app.guide.GuideManager
import app.toast.ToastHelper
import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity
import kotlinx.coroutines.CoroutineScope

class PaywallSuccessLambda(val activity: OnboardingPaywallActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.dismissLoadingDialog()
        ToastHelper.showSuccess(f.k(2131952423), true)
        GuideManager.notifyAccountCloudSeq()
    }
}
