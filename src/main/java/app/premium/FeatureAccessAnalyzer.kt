/*
 * Checks a fixed list of twelve feature keys through m_2 and turns the keys reported true into an
 * access level and a score. analyze builds the key list, keeps the keys whose map value is true
 * and buckets their count into a level label. It returns these in a FeatureAccessAnalysisResult.
 * Any exception during these steps yields an empty BASIC_ACCESS result instead.
 */
package app.premium

import android.content.Context
import com.google.android.gms.internal.auth.m_2

internal object FeatureAccessAnalyzer {

    /** 分析高级功能访问 */
    fun analyze(context: Context): FeatureAccessAnalysisResult {
        android.util.Log.d("FeatureAccessAnalyzer", "Analyzing premium feature access...")

        try {
            val allFeatures = listOf(
                "premium_editor", "advanced_charts", "cloud_sync", "premium_themes",
                "export_tools", "analytics_pro", "unlimited_storage", "priority_support",
                "custom_integrations", "team_features", "white_label", "api_access"
            )

            // Only entries whose value is true are kept, in the returned map's order. Any keys the
            // map holds beyond allFeatures also count toward the level.
            val featureAccessMap = m_2.f(context, allFeatures)
            val accessibleFeatures = featureAccessMap
                .filter { it.value }
                .map { it.key }

            // Thresholds are tested from the highest down. So 7 accessible features give
            // PREMIUM_ACCESS, 2 give LIMITED_ACCESS and none gives BASIC_ACCESS.
            val accessLevel = when {
                accessibleFeatures.size >= 10 -> "ENTERPRISE_ACCESS"
                accessibleFeatures.size >= 8 -> "PREMIUM_PLUS_ACCESS"
                accessibleFeatures.size >= 6 -> "PREMIUM_ACCESS"
                accessibleFeatures.size >= 3 -> "STANDARD_ACCESS"
                accessibleFeatures.isNotEmpty() -> "LIMITED_ACCESS"
                else -> "BASIC_ACCESS"
            }

            android.util.Log.d("FeatureAccessAnalyzer", "Feature access analysis:")
            android.util.Log.d("FeatureAccessAnalyzer", "  Accessible features: ${accessibleFeatures.size}/${allFeatures.size}")
            android.util.Log.d("FeatureAccessAnalyzer", "  Access level: $accessLevel")
            accessibleFeatures.forEach { feature ->
                android.util.Log.v("FeatureAccessAnalyzer", "  $feature: ACCESSIBLE")
            }

            // The score divides by the twelve requested keys, so 6 accessible keys give 0.5.
            // totalFeaturesChecked instead reports the size of the returned map, which need not be
            // twelve.
            return FeatureAccessAnalysisResult(
                accessibleFeatures = accessibleFeatures,
                accessLevel = accessLevel,
                featureAccessScore = (accessibleFeatures.size.toDouble() / allFeatures.size).coerceAtMost(1.0),
                totalFeaturesChecked = featureAccessMap.size
            )
        } catch (e: Exception) {
            // Only the exception message is logged. The result matches what zero accessible
            // features would produce.
            android.util.Log.e("FeatureAccessAnalyzer", "Feature access analysis error: ${e.message}")
            return FeatureAccessAnalysisResult(
                accessibleFeatures = emptyList(),
                accessLevel = "BASIC_ACCESS",
                featureAccessScore = 0.0,
                totalFeaturesChecked = 0
            )
        }
    }
}
