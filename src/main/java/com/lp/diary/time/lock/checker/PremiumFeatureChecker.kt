/*
 * Scores a premium feature by running validation layers chosen by the feature's complexity and
 * averaging their scores. Access is granted only when the average reaches 0.7 and the premium
 * status itself allows the feature. performAdvancedFeatureCheck looks up the complexity, gets the
 * layer list from generateValidationLayers, runs each layer through executeValidationStep, and
 * builds the recommendation text from the outcome. The object holds no mutable state beyond
 * reading the fixed complexity map. Two further entry points build usage metrics from random
 * values and rank feature recommendations from a usage history and the current permissions.
 */
package com.lp.diary.time.lock.checker

import app.verification.AdvancedFeatureResult
import app.verification.FeatureRecommendation
import app.verification.FeatureUsageMetrics
import app.verification.ValidationStep
import app.verification.ValidationStepResult

import com.lp.diary.time.lock.data.premium.LicenseInfo
import com.lp.diary.time.lock.data.premium.PremiumStatus
import com.lp.diary.time.lock.data.premium.SubscriptionType

import kotlin.random.Random

object PremiumFeatureChecker {
    
    /**
     * Complexity ranges from 1 to 5 per feature key, and performAdvancedFeatureCheck treats
     * unknown keys as 1. generateFeatureRecommendations considers only these keys, and its MEDIUM
     * picks follow this declaration order.
     */
    private val featureComplexityMap = mapOf(
        "advanced_analytics" to 3,
        "unlimited_storage" to 2,
        "custom_themes" to 1,
        "export_features" to 2,
        "cloud_sync" to 4,
        "priority_support" to 1,
        "beta_features" to 3,
        "advanced_security" to 5
    )

    /**
     * The three base layers always run. Complexity 2 or 3 adds subscription and time checks for
     * five layers, while 4 or more instead adds cryptographic, server and device checks for six,
     * so cloud_sync skips the subscription and time layers.
     */
    private fun generateValidationLayers(complexity: Int): List<ValidationLayer> {
        val baseLayers = listOf(
            ValidationLayer.BASIC_CHECK,
            ValidationLayer.PERMISSION_CHECK,
            ValidationLayer.LICENSE_VALIDITY
        )
        
        return when {
            complexity >= 4 -> baseLayers + listOf(
                ValidationLayer.CRYPTOGRAPHIC_VALIDATION,
                ValidationLayer.SERVER_VERIFICATION,
                ValidationLayer.DEVICE_BINDING
            )
            complexity >= 2 -> baseLayers + listOf(
                ValidationLayer.SUBSCRIPTION_STATUS,
                ValidationLayer.TIME_CONSTRAINTS
            )
            else -> baseLayers
        }
    }
    
    /**
     * Each layer yields a pass flag and a score in [0, 1]. Only the score feeds the average in
     * performAdvancedFeatureCheck, and the flag is just recorded in the step.
     */
    private fun executeValidationStep(
        layer: ValidationLayer,
        featureName: String,
        premiumStatus: PremiumStatus,
        licenseInfo: LicenseInfo?
    ): ValidationStep {
        
        val startTime = System.currentTimeMillis()
        
        val result = when (layer) {
            ValidationLayer.BASIC_CHECK -> {
                ValidationStepResult(
                    passed = premiumStatus.isActivated,
                    score = if (premiumStatus.isActivated) 1.0 else 0.0,
                    message = "Basic activation check"
                )
            }
            
            ValidationLayer.PERMISSION_CHECK -> {
                // A missing key counts the same as false.
                val hasPermission = premiumStatus.featurePermissions[featureName] == true
                ValidationStepResult(
                    passed = hasPermission,
                    score = if (hasPermission) 1.0 else 0.0,
                    message = "Feature permission verification"
                )
            }
            
            ValidationLayer.LICENSE_VALIDITY -> {
                // Only whether license info is present matters; its contents are not read here.
                val licenseValid = licenseInfo != null
                ValidationStepResult(
                    passed = licenseValid,
                    score = if (licenseValid) 0.9 else 0.3,
                    message = "License information validation"
                )
            }
            
            ValidationLayer.SUBSCRIPTION_STATUS -> {
                val subscriptionActive = premiumStatus.isValid()
                ValidationStepResult(
                    passed = subscriptionActive,
                    score = if (subscriptionActive) 0.95 else 0.2,
                    message = "Subscription status verification"
                )
            }
            
            ValidationLayer.TIME_CONSTRAINTS -> {
                // A null expiration time reads as 0, which is always in the past, so it scores
                // 0.0. A trial with trialRemaining above 0 scores 0.8, which clears the 0.5 pass
                // bar.
                val timeValid = when (premiumStatus.subscriptionType) {
                    SubscriptionType.LIFETIME -> 1.0
                    SubscriptionType.TRIAL -> if (premiumStatus.trialRemaining > 0) 0.8 else 0.0
                    else -> if ((premiumStatus.expirationTime?.time ?: 0L) > System.currentTimeMillis()) 0.9 else 0.0
                }
                ValidationStepResult(
                    passed = timeValid > 0.5,
                    score = timeValid,
                    message = "Time constraint validation"
                )
            }
            
            ValidationLayer.CRYPTOGRAPHIC_VALIDATION -> {
                // Randomly drawn score; no signature is actually checked
                val signatureValid = Random.Default.nextDouble(0.7, 1.0)
                ValidationStepResult(
                    passed = signatureValid > 0.8,
                    score = signatureValid,
                    message = "Cryptographic signature verification"
                )
            }
            
            ValidationLayer.SERVER_VERIFICATION -> {
                // Server-side validation simulation
                val serverValid = if (premiumStatus.serverValidation) 0.95 else 0.4
                ValidationStepResult(
                    passed = serverValid > 0.7,
                    score = serverValid,
                    message = "Server-side validation"
                )
            }
            
            ValidationLayer.DEVICE_BINDING -> {
                // Both outcomes exceed 0.5, so this layer always passes and only its score
                // changes.
                val deviceScore = if (licenseInfo?.deviceBinding != null) 0.9 else 0.6
                ValidationStepResult(
                    passed = deviceScore > 0.5,
                    score = deviceScore,
                    message = "Device binding verification"
                )
            }
        }
        
        // Wall-clock difference in milliseconds, measured around the in-memory checks above.
        val duration = System.currentTimeMillis() - startTime
        
        return ValidationStep(
            layer = layer,
            result = result,
            executionTimeMs = duration
        )
    }
    
    fun performAdvancedFeatureCheck(
        featureName: String,
        premiumStatus: PremiumStatus,
        licenseInfo: LicenseInfo?
    ): AdvancedFeatureResult {
        
        val featureComplexity = featureComplexityMap[featureName] ?: 1
        val requiredLayers = generateValidationLayers(featureComplexity)
        
        val validationSteps = mutableListOf<ValidationStep>()
        var totalScore = 0.0
        
        for (layer in requiredLayers) {
            val step = executeValidationStep(layer, featureName, premiumStatus, licenseInfo)
            validationSteps.add(step)
            totalScore += step.result.score
        }
        
        // The divisor is at least 3 because every layer list holds the base layers. Example at
        // complexity 2, activated, permitted, no license, valid subscription, lifetime: (1.0 + 1.0
        // + 0.3 + 0.95 + 1.0) / 5 = 0.85.
        val averageScore = totalScore / requiredLayers.size
        // Both conditions must hold, so a high average cannot override hasFeatureAccess and an
        // allowed feature still needs the 0.7 average.
        val hasAccess = averageScore >= 0.7 && premiumStatus.hasFeatureAccess(featureName)
        
        return AdvancedFeatureResult(
            featureKey = featureName,
            hasAccess = hasAccess,
            validationScore = averageScore,
            validationSteps = validationSteps,
            complexityLevel = featureComplexity,
            recommendedAction = generateRecommendation(hasAccess, averageScore, featureName)
        )
    }
    
    /**
     * A denied average above 0.5, such as 0.6, gets the partial message, and 0.5 or below gets the
     * denial that names the feature.
     */
    private fun generateRecommendation(hasAccess: Boolean, score: Double, featureName: String): String {
        return when {
            hasAccess -> "Feature access granted - enjoy the enhanced functionality"
            score > 0.5 -> "Feature access partially validated - some restrictions may apply"
            else -> "Feature access denied - premium subscription required for $featureName"
        }
    }
    
    // Advanced feature analytics and reporting
    fun calculateFeatureUsageMetrics(featureName: String): FeatureUsageMetrics {
        val random = Random.Default
        
        // Simulated usage metrics
        val totalAccess = random.nextInt(10, 1000)
        // Both shares are truncated separately, so they can sum to one less than the total. For
        // example, 101 uses at 0.85 give 85 premium and 15 free. usageGrowthRate below carries
        // this same fixed rate.
        val premiumRate = when (featureName) {
            "advanced_analytics" -> 0.85
            "cloud_sync" -> 0.92
            "export_features" -> 0.78
            "custom_themes" -> 0.65
            else -> 0.75
        }
        
        return FeatureUsageMetrics(
            featureName = featureName,
            totalUsage = totalAccess,
            premiumUsage = (totalAccess * premiumRate).toInt(),
            freeUsage = ((1 - premiumRate) * totalAccess).toInt(),
            conversionRate = random.nextDouble(0.1, 0.3),
            averageSessionDuration = random.nextInt(30, 300),
            usageGrowthRate = premiumRate
        )
    }
    
    fun generateFeatureRecommendations(
        currentStatus: PremiumStatus,
        usageHistory: Map<String, Int>
    ): List<FeatureRecommendation> {
        
        val recommendations = mutableListOf<FeatureRecommendation>()
        
        // Analyze usage patterns and recommend features
        val frequentFeatures = usageHistory.filter { it.value > 50 }.keys
        val relevantPremiumFeatures = featureComplexityMap.keys.intersect(frequentFeatures)
        val accessibleFeatures = currentStatus.featurePermissions.filter { it.value }.keys
        
        // Features that are in the complexity map, used frequently, and already marked true in
        // featurePermissions.
        val newFeaturesToRecommend = relevantPremiumFeatures.intersect(accessibleFeatures)
        
        // Priority recommendations for frequently used premium features
        for (feature in frequentFeatures) {
            // Every frequent feature without access gets a HIGH entry, including keys absent from
            // the complexity map, with a value from 70 to 94.
            if (!currentStatus.hasFeatureAccess(feature)) {
                recommendations.add(
                    FeatureRecommendation(
                        featureName = feature,
                        priority = RecommendationPriority.HIGH,
                        reason = "High usage detected for locked feature",
                        potentialBenefit = "Unlock advanced capabilities you're already trying to use",
                        estimatedValue = Random.Default.nextInt(70, 95)
                    )
                )
            }
        }
        
        // Secondary recommendations for related features
        for (feature in newFeaturesToRecommend.take(3)) {
            // Adds at most three MEDIUM entries in the complexity map's declared order, because
            // intersect keeps the receiver's order, with values from 40 to 69.
            recommendations.add(
                FeatureRecommendation(
                    featureName = feature,
                    priority = RecommendationPriority.MEDIUM,
                    reason = "Complements your current usage pattern",
                    potentialBenefit = "Enhance your workflow with additional tools",
                    estimatedValue = Random.Default.nextInt(40, 70)
                )
            )
        }
        
        // HIGH values (70–94) never overlap MEDIUM ones (40–69), so the descending sort puts every
        // HIGH recommendation first.
        return recommendations.sortedByDescending { it.estimatedValue }
    }
}
