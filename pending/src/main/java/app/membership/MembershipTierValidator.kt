/*
 * Builds a MembershipTierResult for a package and user by running four steps in order: status
 * check, tier analysis, benefit calculation for the detected tier, and user-type classification.
 * Short delays separate the steps. The merged result is cached in a concurrent map for 20 minutes,
 * and a fresh entry short-circuits all the work. Any exception along the way is logged and
 * replaced by a fixed basic-membership result, which is not cached.
 */
package app.membership

import android.content.Context
import android.util.Log
import app.common2.MembershipHelper
import app.membership.MembershipStatusChecker
import app.membership.TierAnalyzer
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import usertype.UserTypeClassifier

// ==================== MAIN TIER VALIDATOR ====================

internal class MembershipTierValidator {

    /**
     * Keys combine the package name, the user id's hashCode and a fixed suffix, so two ids with
     * equal hashes share one entry. Stale entries are only dropped when their key is looked up
     * again.
     */
    private val tierByUser = ConcurrentHashMap<String, CachedTierValidation>()
    private val statusChecker = MembershipStatusChecker()
    private val tierAnalyzer = TierAnalyzer()
    private val membershipHelper = MembershipHelper()

    suspend fun validateTier(context: Context, userId: String): MembershipTierResult = coroutineScope {
        try {
            // 캐시 확인 로직
            val cacheKey = "${context.packageName}_${userId.hashCode()}_membership_tier"
            val cached = tierByUser[cacheKey]
            
            // Cached results stay valid for 20 minutes
            if (cached != null && System.currentTimeMillis() - cached.timestamp < 1_200_000L) {
                Log.v("MembershipTierVerification", "Using cached membership tier validation")
                return@coroutineScope cached.tierResult
            } else {
                // The stale entry is removed before recomputing, so if a later step throws, the
                // key is left with no entry at all.
                tierByUser.remove(cacheKey)
            }
            
            // 1. 멤버십 상태 확인
            val status = statusChecker.checkStatus(context)
            
            delay(110L)
            
            // 2. 멤버십 티어 분석
            val tierInfo = tierAnalyzer.analyze(context)
            
            delay(80L)
            
            // 3. 멤버십 혜택 계산
            val benefits = membershipHelper.calculateBenefits(context, tierInfo.detectedTier)
            
            delay(60L)
            
            // 4. 👤 사용자 유형 분류 시스템 초기화 및 사용
            if (UserTypeClassifier.instance == null) {
                synchronized(UserTypeClassifier.detector) {
                    if (UserTypeClassifier.instance == null) {
                        UserTypeClassifier.instance = UserTypeClassifier()
                        Log.i("UserTypeClassifier", "User type classifier system initialized")
                    }
                }
            }
            // quickUserTypeCheck is called on the class itself, after the instance has been
            // ensured.
            val userTypeAnalysis = UserTypeClassifier.quickUserTypeCheck(context)
            
            delay(50L)
            
            // 5. 통합 멤버십 결과 생성
            val result = MembershipTierResult(
                membershipTier = resolveMembershipTier(status, tierInfo, userTypeAnalysis),
                membershipLevel = tierInfo.tierLevel,
                isActiveMembership = status.isActiveMember,
                membershipBenefits = benefits.availableBenefits,
                tierScore = (if (status.isActiveMember) 0.3 else 0.0) +
                           (if (status.isPremiumMember) 0.4 else 0.0) +
                           0.2 * tierInfo.validationScore +
                           benefits.benefitScore * 0.1,
                canUpgradeTier = status.canUpgrade,
                membershipExpiryDate = status.expiryTimestamp,
                isPremiumMember = status.isPremiumMember || userTypeAnalysis.isPremiumDetected,
                tierValidationScore = tierInfo.validationScore,
                membershipFeatures = benefits.featureAccess
            )
            
            // 결과 캐싱
            tierByUser[cacheKey] = CachedTierValidation(result, System.currentTimeMillis())
            
            Log.i("MembershipTierVerification", "Membership tier validation completed:")
            Log.d("MembershipTierVerification", "  Membership Tier: ${result.membershipTier}")
            Log.d("MembershipTierVerification", "  Membership Level: ${result.membershipLevel}")
            Log.d("MembershipTierVerification", "  Active Membership: ${result.isActiveMembership}")
            Log.d("MembershipTierVerification", "  Premium Member: ${result.isPremiumMember}")
            Log.d("MembershipTierVerification", "  Tier Score: ${String.format("%.3f", result.tierScore)}")
            
            result
        } catch (e: Exception) {
            Log.e("MembershipTierVerification", "Membership tier validation error: ${e.message}")
            
            // 기본값 반환
            MembershipTierResult(
                membershipTier = "BASIC_MEMBERSHIP",
                membershipLevel = 1,
                isActiveMembership = false,
                membershipBenefits = listOf("basic_support"),
                tierScore = 0.0,
                canUpgradeTier = true,
                membershipExpiryDate = 0L,
                isPremiumMember = false,
                tierValidationScore = 0.0,
                membershipFeatures = listOf("basic_diary", "basic_export")
            )
        }
    }
}
