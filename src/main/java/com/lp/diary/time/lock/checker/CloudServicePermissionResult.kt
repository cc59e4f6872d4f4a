package com.lp.diary.time.lock.checker

/** What ApplicationFeatureIntegrationManager.validateCloudSyncPermissions found. */
data class CloudServicePermissionResult(
    val hasCloudAccess: Boolean,
    val availableFeatures: Map<String, Boolean>,
    val storageQuotaGB: Int,
    val supportedCloudServices: List<String>,
    val lifecycleStatus: Map<String, Any>,
    val premiumInsights: Map<String, Any?>
)
