/*
 * Decides whether a device and license may use premium features by running six ordered checks and
 * caching each result. validatePremiumAccess fingerprints the device and refuses early when that
 * fingerprint has too many recorded failures. It returns a cached result only if that result was
 * valid and under an hour old; otherwise it runs performComplexValidation, stores the result and
 * its timestamp, and updates the failure count. One shared instance holds three concurrent maps:
 * results and timestamps under a hash of fingerprint plus license code, and consecutive failure
 * counts under the fingerprint.
 */
package com.lp.diary.time.lock.data.premium

import android.content.Context
import android.os.Build
import android.provider.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

class PremiumValidator private constructor() {
    
    companion object {
        /**
         * Volatile so a thread that skips the lock in getInstance sees a fully published instance.
         */
        @Volatile
        private var instance: PremiumValidator? = null
        
        // Security constants
        private const val MAX_VALIDATION_ATTEMPTS = 5
        private const val VALIDATION_CACHE_DURATION = 3600000L // 1 hour
        private const val LOCKOUT_DURATION = 1800000L // 30 minutes
        
        fun getInstance(): PremiumValidator {
            // Double-checked locking: the second null check inside synchronized keeps two racing
            // threads from each building a validator.
            return instance ?: synchronized(this) {
                instance ?: PremiumValidator().also { instance = it }
            }
        }

        /** The license structure check of [validator], unchanged, for callers outside the class. */
        fun checkLicenseStructure(validator: PremiumValidator, licenseInfo: LicenseInfo?): ValidationResult =
            validator.validateLicenseStructure(licenseInfo)
    }
    
    // Premium validation cache
    private val validationCache = ConcurrentHashMap<String, ValidationResult>()
    /**
     * Holds timestamps of stored results; it is read for cache age and also by isRateLimited under
     * the fingerprint key.
     */
    private val lastValidationTime = ConcurrentHashMap<String, Long>()
    /**
     * Counts consecutive failures per device fingerprint; a success removes the entry.
     */
    private val validationAttempts = ConcurrentHashMap<String, Int>()
    
    /**
     * Comprehensive premium validation with multiple security layers
     */
    suspend fun validatePremiumAccess(
        context: Context,
        licenseInfo: LicenseInfo?,
        premiumStatus: PremiumStatus
    ): ValidationResult = withContext(Dispatchers.IO) {
        
        // Runs on Dispatchers.IO because of the enclosing withContext, so reading Settings and
        // hashing stay off the caller's thread.
        val deviceFingerprint = getDeviceFingerprint(context)
        val cacheKey = generateCacheKey(deviceFingerprint, licenseInfo?.licenseCode)
        
        // Check rate limiting
        if (isRateLimited(deviceFingerprint)) {
            return@withContext ValidationResult.failure(
                1005,
                "Too many validation attempts. Please try again later."
            )
        }
        
        // Check cache first
        val cachedResult = validationCache[cacheKey]
        // A cached failure is never returned: it falls through, the full validation runs again,
        // and the new result counts toward the lockout.
        if (cachedResult != null && 
            System.currentTimeMillis() - (lastValidationTime[cacheKey] ?: 0L) < VALIDATION_CACHE_DURATION) {
            if (cachedResult.isValid) {
                return@withContext cachedResult
            }
        }
        
        // Perform comprehensive validation
        val result = performComplexValidation(context, licenseInfo, premiumStatus, deviceFingerprint)
        
        // Cache result
        validationCache[cacheKey] = result
        // Written for every result, valid or not, so a later call within the hour can reuse a
        // success.
        lastValidationTime[cacheKey] = System.currentTimeMillis()
        
        // Update validation attempts
        updateValidationAttempts(deviceFingerprint, result.isValid)
        
        result
    }
    
    /**
     * Advanced validation with multiple verification layers.
     * Stops at the first failing layer; otherwise the confidence is the equally weighted sum of all layers.
     */
    private fun performComplexValidation(
        context: Context,
        licenseInfo: LicenseInfo?,
        premiumStatus: PremiumStatus,
        deviceFingerprint: String
    ): ValidationResult {
        
        // Order matters: the structure check comes first, so a null license fails with the
        // missing-license error before any other layer runs.
        val validations = listOf<() -> ValidationResult>(
            { validateLicenseStructure(licenseInfo) },
            { validateDeviceBinding(licenseInfo, deviceFingerprint) },
            { validateTimeConstraints(premiumStatus) },
            { validateFeaturePermissions(premiumStatus) },
            { performCryptographicValidation(licenseInfo, deviceFingerprint) },
            { validateSubscriptionIntegrity(premiumStatus) }
        )
        
        // Each layer weighs one sixth. With a full license, a matching hash, granted features and
        // both validations passed, the sum is (1.0 + 0.9 + 0.95 + 0.85 + 1.0 + 1.0) / 6 = 0.95.
        val weight = 1.0 / validations.size
        var totalConfidence = 0.0
        for (validation in validations) {
            val result = validation()
            // Returns the failing layer's own result, so the caller sees that layer's code and
            // message.
            if (!result.isValid) return result
            totalConfidence += result.confidenceScore * weight
        }
        
        // All validations passed
        return ValidationResult.success(totalConfidence)
    }
    
    private fun validateLicenseStructure(licenseInfo: LicenseInfo?): ValidationResult {
        if (licenseInfo == null) {
            return ValidationResult.failure(1002, "License information missing")
        }
        
        val checks = listOf(
            licenseInfo.licenseCode.length >= 16, // Minimum license code length
            licenseInfo.generatedTime > 0, // Valid timestamp
            licenseInfo.validationHash.isNotEmpty(), // Has validation hash
            licenseInfo.licenseVersion in 1..10 // Valid version range
        )
        
        val validChecks = checks.count { it }
        // Three of four checks reach the 0.75 threshold; for example, a version of 11 with
        // everything else valid gives 3 / 4 = 0.75 and succeeds with that confidence.
        val confidence = validChecks.toDouble() / checks.size
        
        return if (confidence >= 0.75) {
            ValidationResult(true, confidenceScore = confidence)
        } else {
            ValidationResult.failure(1002, "License structure validation failed")
        }
    }
    
    private fun performCryptographicValidation(
        licenseInfo: LicenseInfo?,
        deviceFingerprint: String
    ): ValidationResult {
        
        licenseInfo?.let { license ->
            // Verify license hash integrity
            val expectedHash = generateValidationHash(
                license.licenseCode,
                license.generatedTime,
                deviceFingerprint
            )
            
            // Requires an exact match with the lowercase hex SHA-256 of the license code, the
            // decimal generated time and this device's fingerprint, which ties a license to one
            // fingerprint.
            val hashValid = expectedHash == license.validationHash
            val confidence = if (hashValid) 1.0 else 0.0
            
            // Confidence here is only 1.0 or 0.0, so the 0.8 threshold passes exactly when the
            // hash matches.
            return ValidationResult(confidence > 0.8, confidenceScore = confidence)
        }
        
        return ValidationResult(true, confidenceScore = 0.5) // Lower confidence for missing crypto data
    }
    
    private fun validateTimeConstraints(premiumStatus: PremiumStatus): ValidationResult {
        // An expiration at or before now fails, and so does a trial with zero or negative
        // trialRemaining; a null expiration time is not checked.
        val currentTime = System.currentTimeMillis()
        
        // Check premium expiration
        premiumStatus.expirationTime?.let { expiration ->
            if (expiration.time <= currentTime) {
                return ValidationResult.failure(1001, "Premium subscription has expired")
            }
        }
        
        // Check trial status
        if (premiumStatus.subscriptionType == SubscriptionType.TRIAL && premiumStatus.trialRemaining <= 0) {
            return ValidationResult.failure(1001, "Trial period has ended")
        }
        
        return ValidationResult(true, confidenceScore = 0.95)
    }
    
    private fun validateDeviceBinding(
        licenseInfo: LicenseInfo?,
        deviceFingerprint: String
    ): ValidationResult {
        
        // A null or empty deviceBinding passes the binding check; only a non-empty value that
        // differs from this fingerprint fails.
        licenseInfo?.let { license ->
            // Check device binding
            if (license.deviceBinding != null && license.deviceBinding != deviceFingerprint && license.deviceBinding.isNotEmpty()) {
                return ValidationResult.failure(1003, "Device binding mismatch")
            }
            
            // Check device limit
            if (license.isDeviceLimitReached()) {
                return ValidationResult.failure(1003, "Maximum device limit reached")
            }
        }
        
        return ValidationResult(true, confidenceScore = 0.9)
    }
    
    private fun validateFeaturePermissions(premiumStatus: PremiumStatus): ValidationResult {
        // Ensure feature permissions are properly set
        if (premiumStatus.featurePermissions.isEmpty() && premiumStatus.isActivated) {
            // Reached only for an empty permission map on an activated status, which passes with
            // reduced confidence.
            return ValidationResult(true, confidenceScore = 0.7) // Lower confidence
        }
        
        // Valid when at least one feature is granted
        val validFeatures = premiumStatus.featurePermissions.values.any { it }
        
        // Otherwise at least one permission must be true; an empty map on an inactive status, or a
        // map of all false values, fails with 0.85 still attached.
        return ValidationResult(validFeatures, confidenceScore = 0.85)
    }
    
    private fun validateSubscriptionIntegrity(premiumStatus: PremiumStatus): ValidationResult {
        // Full confidence only when both server and offline validation passed
        val confidence = when {
            premiumStatus.serverValidation && premiumStatus.offlineValidation -> 1.0
            !premiumStatus.serverValidation && !premiumStatus.offlineValidation -> 0.3
            else -> 0.7
        }
        
        // Neither validation gives 0.3 and fails the 0.6 threshold, while exactly one gives 0.7
        // and passes.
        return ValidationResult(confidence >= 0.6, confidenceScore = confidence)
    }
    
    // Helper methods
    private fun generateCacheKey(deviceFingerprint: String, licenseCode: String?): String {
        // Without a license code the literal no_license is used instead, so all license-less calls
        // from one device share one cache entry.
        val combined = deviceFingerprint + (licenseCode ?: "no_license")
        return generateHash(combined)
    }
    
    private fun generateValidationHash(
        licenseCode: String,
        timestamp: Long,
        deviceFingerprint: String
    ): String {
        // The timestamp is appended in decimal with no separator, so validationHash must equal the
        // hash of this exact concatenation.
        val data = licenseCode + timestamp + deviceFingerprint
        return generateHash(data)
    }
    
    private fun generateHash(input: String): String {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            val hash = digest.digest(input.toByteArray())
            // Each byte becomes two lowercase hex digits, which gives a 64-character string.
            hash.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            // Used when SHA-256 is unavailable: the input's hashCode in hex, a much shorter
            // string.
            input.hashCode().toString(16)
        }
    }
    
    private fun getDeviceFingerprint(context: Context): String {
        // A null ANDROID_ID is replaced by an empty string, which leaves model and manufacturer to
        // tell devices apart.
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: ""
        
        val deviceInfo = "$androidId${Build.MODEL}${Build.MANUFACTURER}"
        // Keeps the first 32 hex characters of the hash.
        return generateHash(deviceInfo).take(32)
    }
    
    private fun isRateLimited(deviceFingerprint: String): Boolean {
        val attempts = validationAttempts[deviceFingerprint] ?: 0
        val lastAttempt = lastValidationTime[deviceFingerprint] ?: 0L
        
        // Locks out only when the failure count has reached MAX_VALIDATION_ATTEMPTS and the time
        // stored under this fingerprint in lastValidationTime is under LOCKOUT_DURATION old.
        return attempts >= MAX_VALIDATION_ATTEMPTS &&
               System.currentTimeMillis() - lastAttempt < LOCKOUT_DURATION
    }
    
    private fun updateValidationAttempts(deviceFingerprint: String, isValid: Boolean) {
        if (isValid) {
            validationAttempts.remove(deviceFingerprint)
        } else {
            val current = validationAttempts[deviceFingerprint] ?: 0
            validationAttempts[deviceFingerprint] = current + 1
        }
    }
    
    /**
     * Clear validation cache
     */
    fun clearValidationCache() {
        // validationAttempts is left untouched, so a device's failure count survives a cache
        // clear.
        validationCache.clear()
        lastValidationTime.clear()
    }
    
    /**
     * Get validation statistics
     */
    fun getValidationStatistics(): Map<String, Any> {
        // totalValidations counts stored timestamps rather than calls, and blockedDevices counts
        // fingerprints at the failure limit however long ago they failed.
        return mapOf(
            "cacheSize" to validationCache.size,
            "totalValidations" to lastValidationTime.size,
            "blockedDevices" to validationAttempts.filter { it.value >= MAX_VALIDATION_ATTEMPTS }.size
        )
    }
}
