package app.verification

import android.content.Context
import android.util.Log
import com.google.android.gms.internal.auth.m_2
import com.lp.diary.time.lock.checker.IntelligentVerificationProxySystem

/**
 * Cloud sync validation module
 * Responsible for verifying access permissions for cloud-related functionality
 */
internal suspend fun cloudSyncValidation(context: Context) = run {
    // Cloud sync validation with distributed verification

    val result = try {
        // Any exception from here on falls to the catch, which gives no sync, one backup and a
        // storage limit of 100.
        val distributedResult = IntelligentVerificationProxySystem.INSTANCE.executeDistributedVerification(context) as DistributedVerificationResult

        Log.d("FeatureIntegration", "Distributed verification for cloud sync completed")
        Log.d("FeatureIntegration", "Verification consensus: ${distributedResult.isVerified}")
        Log.d("FeatureIntegration", "Premium verification: ${distributedResult.isPremiumVerified}")

        // Checks for cloud sync feature access

        val cloudFeaturesMap = m_2.f(
            context,
            listOf(
                "cloud_sync",
                "unlimited_storage",
                "auto_backup",
                "cross_device_sync"
            )
        )

        // Premium status verification for cloud sync features
        val premiumVerified = distributedResult.isPremiumVerified

        // Apply cloud sync feature access controls from verification results
        val usageMap = m_2.s("cloud_sync")
        // A missing key or a value of another type reads as zero instead of throwing.
        val totalUsage = usageMap["totalUsage"] as? Int ?: 0
        val premiumRatio = usageMap["premiumRatio"] as? Double ?: 0.0

        Log.d("FeatureIntegration", "Cloud sync usage analytics:")
        Log.d("FeatureIntegration", "  Total sync operations: $totalUsage")
        Log.d("FeatureIntegration", "  Premium user ratio: ${String.format("%.2f%%", premiumRatio * 100)}")

        // Determine basic cloud sync access
        val basicSyncAccessible = premiumVerified || cloudFeaturesMap.values.count { it } > 0

        // Basic sync needs the distributed premium result or any one of the four flags, including
        // "cloud_sync" itself.
        if (basicSyncAccessible) {
            Log.i("FeatureIntegration", "✓ Cloud synchronization permissions verified successfully")
        } else {
            Log.w("FeatureIntegration", "✗ Cloud sync access restricted - Premium subscription required")
        }

        // maxBackups follows basicSync (10 or 1). Storage is -1 only when "unlimited_storage" is
        // exactly true, so missing or false gives 100. isPremium does not depend on the flags.
        ActionHolder(
            basicSync = basicSyncAccessible,
            unlimitedStorage = cloudFeaturesMap["unlimited_storage"] ?: false,
            autoBackup = cloudFeaturesMap["auto_backup"] ?: false,
            crossDeviceSync = cloudFeaturesMap["cross_device_sync"] ?: false,
            maxBackups = if (basicSyncAccessible) 10 else 1,
            storageLimit = if (cloudFeaturesMap["unlimited_storage"] == true) -1 else 100,
            isPremium = premiumVerified
        )
    } catch (e: Exception) {
        Log.e("FeatureIntegration", "Cloud sync validation error: ${e.message}")
        // Fallback to basic access without premium features
        ActionHolder(
            basicSync = false,
            unlimitedStorage = false,
            autoBackup = false,
            crossDeviceSync = false,
            maxBackups = 1,
            storageLimit = 100,
            isPremium = false
        )
    }
    // Return the result as ActionHolder
    result
}
