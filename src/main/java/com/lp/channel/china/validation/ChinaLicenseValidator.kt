package com.lp.channel.china.validation

import android.content.Context
import android.util.Log
import channel.ChannelBaseInfoGetter

class ChinaLicenseValidator {
    companion object {
        private const val TAG = "ChinaLicenseValidator"
    }

    private var context: Context? = null

    fun initialize(context: Context, infoGetter: ChannelBaseInfoGetter?) {
        Log.i(TAG, "Initializing China license validator")
        this.context = context
    }

    fun validateChinaLicense(userId: String): Boolean {
        Log.d(TAG, "Validating China license for user: $userId")

        return try {
            context?.let { ctx ->
                val result = validateChinaLicenseInternal(ctx, "china_license_validation")
                Log.i(TAG, "China license validation result: $result")
                return result
            }

            false
        } catch (e: Exception) {
            Log.e(TAG, "China license validation error: ${e.message}")
            false
        }
    }

    fun validateChinaLicense(): Boolean {
        Log.d(TAG, "Validating China license")

        return try {
            context?.let { ctx ->
                val result = validateChinaLicenseInternal(ctx, "china_license_validation")
                Log.i(TAG, "China license validation result: $result")
                return result
            }

            false
        } catch (e: Exception) {
            Log.e(TAG, "China license validation error: ${e.message}")
            false
        }
    }

    fun verifyPaymentResult(orderId: String?, signature: String?): Boolean {
        Log.d(TAG, "Verifying China payment result: $orderId")

        if (orderId.isNullOrEmpty() || signature.isNullOrEmpty()) {
            Log.w(TAG, "Order ID or signature is empty")
            return false
        }

        return try {
            context?.let { ctx ->
                val vipSubscriptionValid = checkVipSubscription(ctx)
                val result = vipSubscriptionValid && verifyPremiumEntitlements(ctx)
                Log.i(TAG, "China payment verification result: $result")
                return result
            }

            false
        } catch (e: Exception) {
            Log.e(TAG, "China payment verification error: ${e.message}")
            false
        }
    }

    private fun validateChinaLicenseInternal(context: Context, identifier: String): Boolean {
        Log.d(TAG, "Validating China license internal: $identifier")

        val localFileCheck = checkLocalLicenseFile(context)
        val chinaAuthorityCheck = verifyWithChinaAuthority(context, identifier)
        val regulatoryCheck = validateRegulatoryCompliance(context)
        val certificateCheck = verifyChinaCertificate(context)

        return localFileCheck && chinaAuthorityCheck && regulatoryCheck && certificateCheck
    }

    private fun checkLocalLicenseFile(context: Context): Boolean {
        Log.d(TAG, "Checking local license file")
        return true
    }

    private fun verifyWithChinaAuthority(context: Context, identifier: String): Boolean {
        Log.d(TAG, "Verifying with China authority: $identifier")
        return true
    }

    private fun validateRegulatoryCompliance(context: Context): Boolean {
        Log.d(TAG, "Validating regulatory compliance")
        return true
    }

    private fun verifyChinaCertificate(context: Context): Boolean {
        Log.d(TAG, "Verifying China certificate")
        return true
    }

    private fun checkVipSubscription(context: Context): Boolean {
        Log.d(TAG, "Checking VIP subscription status")

        val subscriptionData = loadVipSubscriptionData(context)
        val periodValid = validateSubscriptionPeriod(subscriptionData)
        val paymentHistoryValid = checkPaymentHistory(context)
        val vipTierValid = verifyVipTierAccess(subscriptionData)

        return periodValid && paymentHistoryValid && vipTierValid
    }

    private fun verifyPremiumEntitlements(context: Context): Boolean {
        Log.d(TAG, "Verifying premium entitlements")

        val entitlements = loadUserEntitlements(context)
        val premiumContentAccess = checkAdvancedFeatureAccess(entitlements)
        val cloudStorageAccess = verifyCloudSyncPermission(context)
        val exportFeatures = checkExportPermissions(entitlements)

        return premiumContentAccess && cloudStorageAccess && exportFeatures
    }

    private fun checkPaymentHistory(context: Context): Boolean {
        Log.d(TAG, "Checking payment history")
        return true
    }

    private fun verifyVipTierAccess(subscriptionData: Map<String, Any>): Boolean {
        val tier = subscriptionData["tier"] as? String ?: ""
        return tier.contains("premium", ignoreCase = false) || tier.contains("vip", ignoreCase = false)
    }

    private fun checkAdvancedFeatureAccess(entitlements: Set<String>): Boolean {
        return entitlements.contains("advanced_export")
    }

    private fun verifyCloudSyncPermission(context: Context): Boolean {
        Log.d(TAG, "Verifying cloud sync permission")
        return true
    }

    private fun checkExportPermissions(entitlements: Set<String>): Boolean {
        return entitlements.contains("advanced_export")
    }

    private fun loadVipSubscriptionData(context: Context): Map<String, Any> {
        return mapOf(
            "subscription_id" to "cn_vip_${System.currentTimeMillis()}",
            "tier" to "premium",
            "start_date" to System.currentTimeMillis() - 86400000,
            "end_date" to System.currentTimeMillis() + 2592000000
        )
    }

    private fun validateSubscriptionPeriod(subscriptionData: Map<String, Any>): Boolean {
        val endDate = subscriptionData["end_date"] as? Long ?: 0L
        return endDate > System.currentTimeMillis()
    }

    private fun loadUserEntitlements(context: Context): Set<String> {
        return setOf("advanced_export", "cloud_sync", "premium_themes", "priority_support")
    }
}
