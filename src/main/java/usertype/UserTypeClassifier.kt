/*
 * Assigns the current user one type label from feature checks made through m_2. quickUserTypeCheck
 * calls m_2.e and m_2.d and then m_2.f for five feature names. It logs each result and passes the
 * detected names to determinePrimaryUserType, which picks one label by fixed priority. Any
 * exception during the check yields a STANDARD_USER result with no detections and a zero score.
 */
package usertype

import android.content.Context
import com.google.android.gms.internal.auth.m_2

/**
 * User type classifier based on feature access checks
 */
class UserTypeClassifier {
    
    companion object {
        @Volatile
        private var INSTANCE: UserTypeClassifier? = null
        
        /**
         * Quick user type check for simple use cases
         */
        fun quickUserTypeCheck(context: Context): QuickUserTypeResult {
            android.util.Log.d("UserTypeClassifier", "Performing quick user type check...")
            
            return try {
                val isPremium = m_2.e(context)
                val hasAdvanced = m_2.d(context)
                
                // Quick feature check for detected types
                val features = listOf("premium_user", "vip_user", "pro_user", "enterprise_user","trial_user")
                val featureMap = m_2.f(context, features)
                
                android.util.Log.d("UserTypeClassifier", "Quick user type features:")
                featureMap.forEach { (feature, detected) ->
                    android.util.Log.v("UserTypeClassifier", "  $feature: ${if (detected) "DETECTED" else "NOT_DETECTED"}")
                }
                
                // Keeps only the feature names whose check returned true.
                val detectedTypes = featureMap.filterValues { it }.keys.toList()
                val primaryType = determinePrimaryUserType(detectedTypes, isPremium, hasAdvanced)
                
                // isPremiumDetected is true when either flag is set; userTypeScore is the detected
                // count over the map size, so 2 of 5 features gives 0.4.
                QuickUserTypeResult(
                    primaryUserType = primaryType,
                    detectedUserTypes = detectedTypes,
                    isPremiumDetected = isPremium || hasAdvanced,
                    hasAdvancedAccess = hasAdvanced,
                    userTypeScore = featureMap.values.count { it }.toDouble() / featureMap.size
                )
            } catch (e: Exception) {
                android.util.Log.e("UserTypeClassifier", "Quick user type check error: ${e.message}")
                // Fallback for any exception from the m_2 calls or logging, so callers get a
                // result instead of an exception.
                QuickUserTypeResult(
                    primaryUserType = "STANDARD_USER",
                    detectedUserTypes = emptyList(),
                    isPremiumDetected = false,
                    hasAdvancedAccess = false,
                    userTypeScore = 0.0
                )
            }
        }
        
        /**
         * Determine primary user type based on detected features
         */
        fun determinePrimaryUserType(
            detectedTypes: List<String>,
            isPremium: Boolean,
            hasAdvanced: Boolean
        ): String {
            // The first matching branch wins, so enterprise_user outranks everything. vip_user
            // counts only with a premium or advanced flag; otherwise it falls through to the pro,
            // premium and trial checks. Example: ["vip_user", "trial_user"] with both flags false
            // gives TRIAL_USER.
            return when {
                detectedTypes.contains("enterprise_user") -> "ENTERPRISE_USER"
                detectedTypes.contains("vip_user") && (isPremium || hasAdvanced) -> "VIP_PREMIUM_USER"
                detectedTypes.contains("pro_user") -> "PRO_USER"
                detectedTypes.contains("premium_user") -> "PREMIUM_USER"
                detectedTypes.contains("trial_user") -> "TRIAL_USER"
                // Reached only when no listed feature decided the type, so either flag alone gives
                // PREMIUM_USER.
                isPremium || hasAdvanced -> "PREMIUM_USER"
                else -> "STANDARD_USER"
            }
        }
    }
}
