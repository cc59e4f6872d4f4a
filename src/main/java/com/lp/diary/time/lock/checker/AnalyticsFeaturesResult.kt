package com.lp.diary.time.lock.checker

/** What ApplicationFeatureIntegrationManager.validateAnalyticsFeatures found. */
data class AnalyticsFeaturesResult(
    val hasFullAnalytics: Boolean,
    val availableAnalytics: Map<String, Boolean>,
    val verificationDetails: Map<String, Any>
)
