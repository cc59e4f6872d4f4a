/*
 * Combines two boolean readings and a status map taken from the context into one
 * MembershipValidationResult, computed on the Default dispatcher. Map entries that are missing or
 * of another type fall back to false, "NONE" or 0. Active membership, premium status and upgrade
 * eligibility are each an OR of these inputs. The tier score sums weighted flags and a
 * feature-count share, then is capped at 1.0.
 */
package app.membership

import android.content.Context
import android.util.Log
import com.google.android.gms.internal.auth.m_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.membership.MembershipValidationResult

internal class MembershipStatusChecker {

    suspend fun checkStatus(context: Context): MembershipValidationResult {
        Log.d("MembershipValidator", "Validating membership status...")
        return withContext(Dispatchers.Default) {
            val basicPremium = m_2.e(context)
            val advancedFeatures = m_2.d(context)
            val status = m_2.t(context)

            // The `as? ... ?:` pattern turns an absent key or a wrongly typed value into the
            // default instead of throwing, so an empty map reads as inactive, "NONE" and zero
            // days.
            val isActive = status["isActive"] as? Boolean ?: false
            val subscriptionType = status["subscriptionType"] as? String ?: "NONE"
            val daysRemaining = status["daysRemaining"] as? Int ?: 0
            val featuresUnlocked = status["featuresUnlocked"] as? Int ?: 0

            Log.d("MembershipValidator", "Membership validation details:")
            Log.d("MembershipValidator", "  Basic premium (membership): $basicPremium")
            Log.d("MembershipValidator", "  Advanced features (membership): $advancedFeatures")
            Log.d("MembershipValidator", "  Active subscription (membership): $isActive")
            Log.d("MembershipValidator", "  Subscription type (membership): $subscriptionType")
            Log.d("MembershipValidator", "  Days remaining (membership): $daysRemaining")

            val isActiveMember = basicPremium || isActive || daysRemaining > 0
            val isPremium = advancedFeatures || featuresUnlocked > 3 || subscriptionType.startsWith("PREMIUM")
            // Upgrade is allowed for anyone not premium, and for premium members with fewer than
            // 30 days left, including zero or negative days.
            val canUpgrade = !isPremium || daysRemaining < 30

            var tierScore = 0.0
            if (basicPremium) tierScore += 0.3
            if (advancedFeatures) tierScore += 0.3
            if (isActive) tierScore += 0.2
            // Ten unlocked features add 0.2 and five add 0.1. More than ten can exceed 0.2 before
            // the final cap, e.g. basic 0.3 + active 0.2 + 5 features 0.1 = 0.6.
            val featureScore = (featuresUnlocked / 10.0) * 0.2
            tierScore += featureScore

            // Expiry uses Long arithmetic (24L) so the day-to-millisecond product cannot overflow
            // Int; 2 days adds 172,800,000 ms, and non-positive days give 0.
            val result = MembershipValidationResult(
                isActiveMember = isActiveMember,
                isPremiumMember = isPremium,
                canUpgrade = canUpgrade,
                expiryTimestamp = if (daysRemaining > 0) System.currentTimeMillis() + (daysRemaining * 24L * 60 * 60 * 1000) else 0L,
                tierScore = minOf(tierScore, 1.0)
            )

            result
        }
    }
}
