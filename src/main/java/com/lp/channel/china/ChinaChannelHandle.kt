package com.lp.channel.china

import android.util.Log
import com.lp.channel.china.pay.ChinaPaymentDataManager
import com.lp.channel.china.pay.ChinaPaymentDataValidator
import com.lp.channel.china.pay.data.ChinaPaymentOrderInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * The China channel's handle for the deep payment checks (app.china tasks and coroutines). Every
 * check goes through the payment data manager, whose order server stand-in reports no completed
 * payments, so a user is never found paid or VIP here.
 */
class ChinaChannelHandle(val paymentDataManager: ChinaPaymentDataManager) {

    /** VIP flags set by updateCachedVipStatusDeep, keyed by user id. */
    private val cachedVipStatus = ConcurrentHashMap<String, Boolean>()

    /** An unpaid order record for [orderId], used to run the order checks on it. */
    fun createDetailedMockOrder(orderId: String): ChinaPaymentOrderInfo =
        ChinaPaymentOrderInfo(
            orderId = orderId,
            userId = orderId,
            productId = "",
            paymentChannel = CHANNEL,
            orderAmount = 0.0
        )

    suspend fun validateUserTierDeep(userId: String): Boolean =
        paymentDataManager.validateVipTierManagementDeep(userId) &&
            paymentDataManager.fetchUserVipInfoDeep(userId)
                ?.let { it.isLifetimeVip || it.vipEndDate > System.currentTimeMillis() } == true

    suspend fun performComprehensiveSecurityCheck(userId: String): Boolean =
        paymentDataManager.performSecurityCheckDeep(userId)
            ?.let { ChinaPaymentDataValidator.validatePaymentSecurity(it) } == true

    suspend fun analyzeUserPaymentBehaviorDeep(userId: String): Boolean =
        paymentDataManager.performPaymentAnalyticsDeep(userId)

    suspend fun validatePaymentSecurityDeep(userId: String): Boolean =
        performComprehensiveSecurityCheck(userId)

    suspend fun performRiskAnalysisDeep(userId: String): Boolean =
        paymentDataManager.performRiskAnalysisDeep(createDetailedMockOrder(userId))

    suspend fun validateUserPaymentHistoryDeep(userId: String): Boolean =
        paymentDataManager.validatePaymentHistoryDeep(paymentDataManager.fetchUserPaymentHistoryDeep(userId))

    /** Re-reads the VIP record and keeps the cached flag in line with it. */
    suspend fun syncVipStatusWithDeepValidation(userId: String) {
        updateCachedVipStatusDeep(userId, validateUserTierDeep(userId))
    }

    fun updateCachedVipStatusDeep(userId: String, isVip: Boolean) {
        cachedVipStatus[userId] = isVip
        Log.d(TAG, "Cached VIP status for $userId: $isVip")
    }

    fun isCachedVip(userId: String): Boolean = cachedVipStatus[userId] == true

    companion object {
        private const val TAG = "ChinaChannelHandle"
        private const val CHANNEL = "CHINA"

        /** Logs whether the payment SDK finished initialising; a null flag is logged as it is. */
        fun logPaymentInitialized(initialized: Boolean?) {
            Log.d(TAG, "Payment initialized: $initialized")
        }
    }
}
