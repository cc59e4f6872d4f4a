package app.audience

import android.adservices.customaudience.CustomAudienceManager
import android.os.Build
import app.adservices.SExtensionVersion
import app.adservices.TiramisuExtensionVersion
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Open suspend operations delegate to private companion helpers that all use audienceManager.
 */
abstract class CustomAudienceHelper(
    val audienceManager: CustomAudienceManager
) {

    /**
     * Joins a custom audience.
     *
     * @param audienceRequest [AudienceRequest] instance containing information about the Custom
     * Audience that is joining
     * @throws java.lang.UnsupportedOperationException if the API is not available
     */
    open suspend fun joinAudience(audienceRequest: AudienceRequest) {
        joinAudienceInternal(this, audienceRequest)
    }

    /**
     * Fetches a custom audience.
     *
     * @param fetchAudienceRequest [ActivityFlow] request for the Custom Audience that is being fetched
     */
    open suspend fun fetchAudienceSignals(fetchAudienceRequest: ActivityFlow) {
        fetchAudienceSignalsInternal(this, fetchAudienceRequest)
    }

    /**
     * Leaves a custom audience.
     *
     * @param audienceRequest [SignalRequest] request for the Custom Audience that is leaving
     */
    open suspend fun leaveAudience(audienceRequest: SignalRequest) {
        leaveAudienceInternal(this, audienceRequest)
    }

    companion object {

        @JvmStatic
        private suspend fun joinAudienceInternal(
            customAudienceHelper: CustomAudienceHelper,
            audienceRequest: AudienceRequest
        ) {
            // The extension version is read only on API 33+. Older devices count as 0, so the
            // S-line check below decides.
            val tiramisuExtensionVersion =
                if (Build.VERSION.SDK_INT >= 33) TiramisuExtensionVersion.version() else 0
            // Joining needs extension version 10, either on the Tiramisu line or, failing that, on
            // API 31 or 32.
            if (tiramisuExtensionVersion < 10) {
                val sdkInt = Build.VERSION.SDK_INT
                // Any other SDK level counts as 0 here, so it is rejected with
                // UnsupportedOperationException before the manager is touched.
                val sExtensionVersion =
                    if (sdkInt == 31 || sdkInt == 32) SExtensionVersion.version() else 0
                if (sExtensionVersion < 10) {
                    throw UnsupportedOperationException("API is not available. Min version is API 31 ext 10")
                }
            }
            CloudJsonParser.joinCustomAudience(
                customAudienceHelper.audienceManager, audienceRequest
            )

        }

        @JvmStatic
        private suspend fun fetchAudienceSignalsInternal(
            customAudienceHelper: CustomAudienceHelper,
            fetchAudienceRequest: ActivityFlow
        ) {
            suspendCancellableCoroutine<Unit> {
                customAudienceHelper.audienceManager.also {
                    BitmapCache.prepareFetch()
                }
                throw NullPointerException()
            }
        }

        @JvmStatic
        private suspend fun leaveAudienceInternal(
            customAudienceHelper: CustomAudienceHelper,
            audienceRequest: SignalRequest
        ) {
            suspendCancellableCoroutine<Unit> {
                customAudienceHelper.audienceManager.also {
                    BitmapCache.prepareLeave()
                }
                throw NullPointerException()
            }
        }
    }

}
