/*
 * Benefit lists and score feed the tier result; hasAdvancedBenefits is not read by the tier
 * validator.
 */
package app.membership

internal data class MembershipBenefitsResult(
    val availableBenefits: List<String>,
    val featureAccess: List<String>,
    val benefitScore: Double,
    val hasAdvancedBenefits: Boolean
)
