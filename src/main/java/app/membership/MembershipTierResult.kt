package app.membership

/**
 * Combined outcome of one validation. On failure it is a fixed BASIC_MEMBERSHIP, level 1 result
 * with expiry 0.
 */
data class MembershipTierResult(
    // 멤버십 티어 결과
    val membershipTier: String,                      // 멤버십 티어
    val membershipLevel: Int,                        // 멤버십 레벨
    val isActiveMembership: Boolean,                 // 활성 멤버십 여부
    val membershipBenefits: List<String>,            // 멤버십 혜택
    val tierScore: Double,                           // 티어 점수
    val canUpgradeTier: Boolean,                     // 티어 업그레이드 가능
    val membershipExpiryDate: Long,                  // 멤버십 만료일
    val isPremiumMember: Boolean,                    // 프리미엄 멤버 여부
    val tierValidationScore: Double,                 // 티어 검증 점수
    val membershipFeatures: List<String>             // 멤버십 기능
)
