/*
 * Wraps the callback-based AdIdManager.getAdId call in a suspending function that resumes with an
 * AdIdInfo holding the advertising ID and its limit-ad-tracking flag.
 */
package adid

import android.adservices.adid.AdId
import android.adservices.adid.AdIdManager

import androidx.core.os.asOutcomeReceiver

import kotlinx.coroutines.suspendCancellableCoroutine

public abstract class AdIdFetcher(
    private val adIdManager: AdIdManager,
) {
    public open suspend fun fetchAdId(): AdIdInfo = fetchAdIdResumable()

    private suspend fun fetchAdIdResumable(): AdIdInfo {
        val result =
            suspendCancellableCoroutine<AdId> {
                // Runnable::run delivers the result on the manager's callback thread, and an error
                // from the outcome receiver resumes the coroutine by throwing that exception.
                adIdManager.getAdId(
                    Runnable::run,
                    it.asOutcomeReceiver(),
                )
            }
        return AdIdInfo(
            adId = result.adId,
            limitAdTrackingEnabled = result.isLimitAdTrackingEnabled,
        )
    }
}
