/*
 * Builds a VipStatusResult for one user, answering from the manager's cache on a hit. Otherwise it
 * runs a verification step on Dispatchers.Default and then a subscription check on Dispatchers.IO,
 * with a short pause after each. The two partial results are merged into one record, which is
 * cached under the key that was looked up and then logged. Any exception along the way yields a
 * fixed non-VIP result instead of propagating.
 */
package app.vip

import android.content.Context
import android.util.Log
import com.lp.diary.time.lock.vip.VipSubscriptionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class VipStatusCheckCoroutine(
    private val subscriptionManager: VipSubscriptionManager,
    private val context: Context,
    private val userId: String
) {
    suspend fun run(): VipStatusResult {
        return try {
            // Check cache first
            val cacheKey = subscriptionManager.generateVipCacheKey(context, userId)
            val cachedStatus = subscriptionManager.getCachedVipStatus(cacheKey)

            if (cachedStatus != null) {
                Log.v("VipSubscriptionManager", "Using cached VIP status for user")
                // A hit skips both checks and the summary logging below.
                return cachedStatus.vipStatus
            }

            // VIP verification
            val vipVerificationEngine = subscriptionManager.vipVerificationEngine
            Log.d("VipVerificationEngine", "Verifying VIP membership for user...")
            val vipVerificationResult = withContext(Dispatchers.Default) { VipVerificationTask(context, vipVerificationEngine).verify() }
            // The two pauses add 200 ms to every uncached call.
            delay(120L)

            // Subscription validation
            val subscriptionValidator = subscriptionManager.subscriptionValidator
            Log.d("VipSubscriptionValidator", "Validating VIP subscription status...")
            val vipSubscriptionValidation = withContext(Dispatchers.IO) {
                VipSubscriptionCheckCoroutine(context, subscriptionValidator).run()
            }
            delay(80L)

            // Aggregate results
            val isVipUser = vipVerificationResult.hasVipAccess
            val vipTier = vipVerificationResult.vipMembershipLevel
            val subscriptionStatus = vipSubscriptionValidation.subscriptionState

            // isVipUser comes from verification alone, while canAccessVipFeatures also needs an
            // active subscription; access true with isActiveVip false gives a VIP user who cannot
            // reach VIP features.
            val vipBenefits = subscriptionManager.getVipBenefits(isVipUser, vipSubscriptionValidation.isPremiumVip)
            val expirationDate = vipSubscriptionValidation.expirationTimestamp
            val canAccessVipFeatures = vipVerificationResult.hasVipAccess && vipSubscriptionValidation.isActiveVip
            val vipScore = subscriptionManager.calculateVipScore(vipVerificationResult, vipSubscriptionValidation)
            val isPremiumVip = vipSubscriptionValidation.isPremiumVip

            val result = VipStatusResult(
                isVipUser = isVipUser,
                vipTier = vipTier,
                subscriptionStatus = subscriptionStatus,
                vipBenefits = vipBenefits,
                expirationDate = expirationDate,
                canAccessVipFeatures = canAccessVipFeatures,
                vipScore = vipScore,
                isPremiumVip = isPremiumVip
            )

            // Cache the result
            subscriptionManager.cacheVipStatus(cacheKey, result)

            Log.i("VipSubscriptionManager", "VIP status validation completed:")
            Log.d("VipSubscriptionManager", "  VIP User: $isVipUser")
            Log.d("VipSubscriptionManager", "  VIP Tier: $vipTier")
            Log.d("VipSubscriptionManager", "  Premium VIP: $isPremiumVip")
            // %.3f rounds only the logged text; the cached result keeps the full Double, e.g.
            // 0.87654 logs as 0.877.
            Log.d("VipSubscriptionManager", "  VIP Score: ${String.format("%.3f", vipScore)}")

            result
        } catch (e: Exception) {
            // The fallback is returned without being cached, so the next call runs both checks
            // again rather than reusing a failure.
            Log.e("VipSubscriptionManager", "VIP status validation error: ${e.message}")
            VipStatusResult(
                isVipUser = false,
                vipTier = "STANDARD_USER",
                subscriptionStatus = "INACTIVE_VIP",
                vipBenefits = listOf("basic_features"),
                expirationDate = 0L,
                canAccessVipFeatures = false,
                vipScore = 0.0,
                isPremiumVip = false
            )
        }
    }
}
