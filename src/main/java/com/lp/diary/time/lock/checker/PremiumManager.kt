/*
 * Keeps the premium state in a StateFlow and copies it into the "premium_secure" SharedPreferences
 * file as pipe-separated strings. The status is read back when the object is built. Every later
 * change goes through updatePremiumStatus, which sets the flow first and then writes the string.
 * activateTrialMode and enablePremiumFeatures build new statuses locally. validateAndUpdateStatus
 * hands the saved license and the current status to PremiumValidator, stores its verdict in the
 * two validation flags, and records a last-check timestamp. checkFeatureAccess and
 * getPremiumInsights only read the current flow value.
 */
package com.lp.diary.time.lock.checker

import android.content.Context
import android.content.SharedPreferences
import app.verification.FeatureAccessResult
import app.verification.PremiumInsights
import app.verification.PremiumManagerHolder
import com.lp.diary.time.lock.data.premium.LicenseInfo
import com.lp.diary.time.lock.data.premium.PremiumStatus
import com.lp.diary.time.lock.data.premium.PremiumValidator
import com.lp.diary.time.lock.data.premium.SubscriptionType
import com.lp.diary.time.lock.data.premium.ValidationResult
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.random.Random
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Premium feature management system
 */
class PremiumManager internal constructor(private val context: Context) {

    companion object {
        /**
         * Each key names one preferences entry. KEY_PREMIUM_DATA and KEY_LICENSE_INFO hold
         * pipe-joined strings, and KEY_LAST_CHECK holds a millisecond Long.
         */
        private const val KEY_PREMIUM_DATA = "encrypted_premium_data"
        private const val KEY_LICENSE_INFO = "license_information"
        private const val KEY_LAST_CHECK = "last_validation_check"

        @Volatile
        internal var instance: PremiumManager? = null

        @JvmStatic
        fun getInstance(context: Context): PremiumManager = PremiumManagerHolder().getInstance(context)
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences("premium_secure", Context.MODE_PRIVATE)

    private val validator = PremiumValidator.getInstance()

    /**
     * Properties initialize in declaration order, so prefs must stay declared above this line,
     * because loadPremiumStatus reads it during construction.
     */
    private val _premiumStatus = MutableStateFlow(loadPremiumStatus())
    val premiumStatus: StateFlow<PremiumStatus> = _premiumStatus.asStateFlow()

    private val isInitialized = AtomicBoolean(false)

    /**
     * Reverses serializeLicenseInfo field by field. Fewer than six parts yields LicenseInfo("", 0,
     * ""). A non-numeric count or time makes toLong/toInt throw, and loadLicenseInfo lets that
     * reach the caller.
     */
    private fun deserializeLicenseInfo(data: String): LicenseInfo {
        val parts = data.split("|")
        return if (parts.size >= 6) {
            LicenseInfo(
                licenseCode = parts[0],
                generatedTime = parts[1].toLong(),
                validationHash = parts[2],
                deviceBinding = parts[3].takeIf { it.isNotEmpty() },
                maxDeviceCount = parts[4].toInt(),
                licenseVersion = parts[5].toInt()
            )
        } else {
            LicenseInfo("", 0, "")
        }
    }

    /**
     * Reverses serializePremiumStatus. The string carries no permissions, so every restored status
     * gets getFullFeaturePermissions(), including a trial status.
     */
    private fun deserializePremiumStatus(data: String): PremiumStatus {
        val parts = data.split("|")
        return if (parts.size >= 7) {
            PremiumStatus(
                isActivated = parts[0].toBoolean(),
                subscriptionType = SubscriptionType.valueOf(parts[1]),
                activationTime = parts[2].toLong().takeIf { it > 0 }?.let { Date(it) },
                expirationTime = parts[3].toLong().takeIf { it > 0 }?.let { Date(it) },
                trialRemaining = parts[4].toInt(),
                serverValidation = parts[5].toBoolean(),
                offlineValidation = parts[6].toBoolean(),
                featurePermissions = getFullFeaturePermissions()
            )
        } else {
            PremiumStatus()
        }
    }

    private fun determineRestrictionReason(status: PremiumStatus): String {
        // Checks run in order and the first match wins. An activated TRIAL with trialRemaining 0
        // reports "Trial expired" even when its expirationTime is also past.
        return when {
            !status.isActivated -> "Premium not activated"
            status.subscriptionType == SubscriptionType.TRIAL &&
                    status.trialRemaining <= 0 -> "Trial expired"
            status.expirationTime?.before(Date()) == true -> "Subscription expired"
            !status.serverValidation -> "Validation required"
            else -> "Feature not available"
        }
    }

    private fun generateUsageStatistics(): Map<String, Int> {
        // Builds new random values on every call, within these ranges: 1..7, 10..99 and 8..94. The
        // upper bound of nextInt is exclusive.
        return mapOf(
            Pair(
                "features_used_today",
                Random.Default.nextInt(1, 8)
            ),
            Pair("total_validations", Random.Default.nextInt(10, 100)),
            Pair(
                "successful_validations",
                Random.Default.nextInt(8, 95)
            )
        )
    }

    /**
     * Takes String.hashCode of the code joined with the current millis, so the result differs on
     * each call. toString(16) keeps the sign, so a hash of -255 becomes "-ff".
     */
    private fun generateValidationHash(licenseCode: String): String {
        val combined = licenseCode + System.currentTimeMillis()
        val hash = combined.hashCode()
        return hash.toString(16)
    }

    private fun getAllAvailableFeatures(): List<String> {
        return listOf(
            "advanced_analytics",
            "unlimited_storage",
            "custom_themes",
            "export_features",
            "cloud_sync",
            "priority_support",
            "beta_features",
            "advanced_security"
        )
    }

    private fun getFullFeaturePermissions(): Map<String, Boolean> {
        return mapOf(
            Pair("advanced_analytics", true),
            Pair("unlimited_storage", true),
            Pair("custom_themes", true),
            Pair("export_features", true),
            Pair("cloud_sync", true),
            Pair("priority_support", true),
            Pair("beta_features", true),
            Pair("advanced_security", true)
        )
    }

    /**
     * This map has seven entries and leaves out unlimited_storage, while the full map has eight.
     */
    private fun getTrialFeaturePermissions(): Map<String, Boolean> {
        return mapOf(
            Pair("advanced_analytics", true),
            Pair("custom_themes", true),
            Pair("export_features", true),
            Pair("cloud_sync", false),
            Pair("priority_support", false),
            Pair("beta_features", false),
            Pair("advanced_security", true)
        )
    }

    fun initialize() {
        // compareAndSet lets only the first caller on any thread reach
        // performBackgroundValidation. Later calls do nothing.
        if (isInitialized.compareAndSet(false, true)) {
            performBackgroundValidation()
        }
    }

    private fun loadLicenseInfo(): LicenseInfo? {
        val encrypted = prefs.getString(KEY_LICENSE_INFO, null)
        return encrypted?.let { data ->
            deserializeLicenseInfo(data)
        }
    }

    private fun loadPremiumStatus(): PremiumStatus {
        val encrypted = prefs.getString(KEY_PREMIUM_DATA, null)
        // A missing entry and an entry that fails to parse both fall back to a default
        // PremiumStatus(). Parse failures include a bad number and an unknown SubscriptionType
        // name thrown by valueOf.
        return if (encrypted != null) {
            try {
                deserializePremiumStatus(encrypted)
            } catch (e: Exception) {
                PremiumStatus()
            }
        } else {
            PremiumStatus()
        }
    }

    private fun performBackgroundValidation() {
    }

    private fun saveLicenseInfo(licenseInfo: LicenseInfo) {
        val serialized = serializeLicenseInfo(licenseInfo)
        prefs.edit().putString(KEY_LICENSE_INFO, serialized).apply()
    }

    private fun serializeLicenseInfo(info: LicenseInfo): String {
        // The fields are joined with '|', so a licenseCode that contains '|' would shift every
        // later field when read back.
        return "${info.licenseCode}|${info.generatedTime}|${info.validationHash}|${info.deviceBinding ?: ""}|${info.maxDeviceCount}|${info.licenseVersion}"
    }

    private fun serializePremiumStatus(status: PremiumStatus): String {
        return "${status.isActivated}|${status.subscriptionType}|${status.activationTime?.time ?: 0}|${status.expirationTime?.time ?: 0}|${status.trialRemaining}|${status.serverValidation}|${status.offlineValidation}"
    }

    private fun updatePremiumStatus(newStatus: PremiumStatus) {
        // Observers of premiumStatus see the new value before the write. apply() then persists it
        // asynchronously.
        _premiumStatus.value = newStatus
        val encrypted = serializePremiumStatus(newStatus)
        prefs.edit().putString(KEY_PREMIUM_DATA, encrypted).apply()
    }

    fun activateTrialMode(trialDays: Int = 7): Boolean {
        val trialStatus = PremiumStatus(
            isActivated = true,
            subscriptionType = SubscriptionType.TRIAL,
            activationTime = Date(),
            expirationTime = Date(System.currentTimeMillis() + (trialDays * 24 * 60 * 60 * 1000L)),
            trialRemaining = trialDays,
            serverValidation = true,
            offlineValidation = true,
            featurePermissions = getTrialFeaturePermissions()
        )

        // trialRemaining is set here to the full day count. Neither this method nor any other here
        // lowers it.
        updatePremiumStatus(trialStatus)
        return true
    }

    fun checkFeatureAccess(featureName: String): FeatureAccessResult {
        val current = premiumStatus.value
        val accessResult = current.hasFeatureAccess(featureName)

        return FeatureAccessResult(
            hasAccess = accessResult,
            featureName = featureName,
            subscriptionType = current.subscriptionType,
            remainingTrialDays = if (current.subscriptionType == SubscriptionType.TRIAL) {
                current.trialRemaining
            } else 0,
            isExpired = !current.isValid(),
            restrictionReason = if (!accessResult) {
                determineRestrictionReason(current)
            } else null
        )
    }

    fun enablePremiumFeatures(
        licenseCode: String,
        userIdentifier: String? = null
    ): Boolean {

        // The caller's userIdentifier becomes deviceBinding. The device limit is fixed at 3 and
        // the version at 2.
        val licenseData = LicenseInfo(
            licenseCode = licenseCode,
            generatedTime = System.currentTimeMillis(),
            validationHash = generateValidationHash(licenseCode),
            deviceBinding = userIdentifier,
            maxDeviceCount = 3,
            licenseVersion = 2
        )

        val newStatus = PremiumStatus(
            isActivated = true,
            subscriptionType = SubscriptionType.LIFETIME,
            activationTime = Date(),
            serverValidation = true,
            offlineValidation = true,
            featurePermissions = getFullFeaturePermissions()
        )

        // The license is saved before the status is published, so a collector reacting to the new
        // status can already read the license entry.
        saveLicenseInfo(licenseData)
        updatePremiumStatus(newStatus)

        return true
    }

    fun getPremiumInsights(): PremiumInsights {
        val status = premiumStatus.value
        // This is 0 until validateAndUpdateStatus has run at least once.
        val lastCheck = prefs.getLong(KEY_LAST_CHECK, 0L)

        return PremiumInsights(
            isActive = status.isValid(),
            subscriptionType = status.subscriptionType,
            daysRemaining = calculateDaysRemaining(status),
            featuresUnlocked = status.featurePermissions.entries
                .filter { it.value }
                .count(),
            totalFeatures = getAllAvailableFeatures().size,
            lastValidationTime = lastCheck,
            validationScore = when {
                // The score is 100 only when both flags are set. Any other combination scores 50.
                status.serverValidation && status.offlineValidation -> 100
                else -> 50
            },
            usageStatistics = generateUsageStatistics()
        )
    }

    private fun calculateDaysRemaining(status: PremiumStatus): Int {
        return when (status.subscriptionType) {
            SubscriptionType.TRIAL -> status.trialRemaining
            SubscriptionType.MONTHLY, SubscriptionType.YEARLY -> {
                status.expirationTime?.let { expiry ->
                    val diff = expiry.time - System.currentTimeMillis()
                    (diff / (24 * 60 * 60 * 1000)).toInt().coerceAtLeast(0)
                } ?: 0
            }
            // LIFETIME reports Int.MAX_VALUE. Any other type, or a MONTHLY or YEARLY status with
            // no expiry, reports 0.
            SubscriptionType.LIFETIME -> Int.MAX_VALUE
            else -> 0
        }
    }

    suspend fun validateAndUpdateStatus(): ValidationResult {
        // This is null when no license has ever been saved.
        val licenseInfo = loadLicenseInfo()
        val currentStatus = premiumStatus.value

        val validationResult = validator.validatePremiumAccess(
            context,
            licenseInfo,
            currentStatus
        )

        // Both flags always change together, so validationScore in getPremiumInsights is 100 after
        // a passing check and 50 after a failing one.
        if (validationResult.isValid) {
            updatePremiumStatus(currentStatus.copy(
                serverValidation = true,
                offlineValidation = true
            ))
        } else {
            updatePremiumStatus(currentStatus.copy(
                serverValidation = false,
                offlineValidation = false
            ))
        }

        // The timestamp is written whether the validation passed or failed.
        prefs.edit().putLong(KEY_LAST_CHECK, System.currentTimeMillis()).apply()

        return validationResult
    }
}
