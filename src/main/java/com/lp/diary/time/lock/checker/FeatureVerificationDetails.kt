package com.lp.diary.time.lock.checker

import app.verification.FeatureVerificationResult

/** The fields of one feature verification, as ApplicationFeatureIntegrationManager logs and returns them. */
fun FeatureVerificationResult.getFeatureVerificationDetails(): Map<String, Any> = mapOf(
    "featureName" to featureName,
    "hasAccess" to hasAccess,
    "accessLevel" to accessLevel.name,
    "verificationScore" to verificationScore,
    "isPremiumRequired" to isPremiumRequired,
    "timestamp" to timestamp
)
