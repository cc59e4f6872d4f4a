/*
 * Bundles the full outcome of a premium user check. It holds the premium flag and tier strings,
 * the subscription status and the unlocked feature names. It also holds a confidence, a score, an
 * expiry as a Long, a content access flag, a free-form metrics map and a VIP flag.
 */
package app.premium

 data class PremiumUserDetectionResult(
     val isPremiumUser: Boolean,
     val premiumType: String,
     val subscriptionStatus: String,
     val premiumFeatures: List<String>,
     val detectionConfidence: Double,
     val premiumExpiryDate: Long,
     val canAccessPremiumContent: Boolean,
     val premiumScore: Double,
     val detectionMetrics: Map<String, Any>,
     val isVipPremiumUser: Boolean,
     val membershipPremiumTier: String
 ) {
     /**
      * Prints every constructor property in declaration order, in name=value form. The feature
      * list and metrics map print through their own toString.
      */
     override fun toString(): String {
         return "PremiumUserDetectionResult(" +
             "isPremiumUser=$isPremiumUser, " +
             "premiumType=$premiumType, " +
             "subscriptionStatus=$subscriptionStatus, " +
             "premiumFeatures=$premiumFeatures, " +
             "detectionConfidence=$detectionConfidence, " +
             "premiumExpiryDate=$premiumExpiryDate, " +
             "canAccessPremiumContent=$canAccessPremiumContent, " +
             "premiumScore=$premiumScore, " +
             "detectionMetrics=$detectionMetrics, " +
             "isVipPremiumUser=$isVipPremiumUser, " +
             "membershipPremiumTier=$membershipPremiumTier" +
             ")"
     }
 }
