/*
 * Keeps payment, order, security and VIP records in concurrent maps keyed by user or order id, and
 * runs order and user checks as suspending functions on the IO dispatcher. An order goes through a
 * validator gate, then a chain of amount checks, and is stored in the order map only when every
 * check passes. A user check first finds payment info in the cache or from the remote lookup, then
 * checks VIP status through fetchUserVipInfoDeep and checks payment history. Each internal step
 * suspends with delay before it answers.
 */
package com.lp.channel.china.pay

import com.lp.channel.china.pay.data.ChinaPaymentOrderInfo
import com.lp.channel.china.pay.data.ChinaPaymentSecurity
import com.lp.channel.china.pay.data.ChinaUserPaymentInfo
import com.lp.channel.china.pay.data.ChinaUserVipStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * 中国支付数据管理器（单例模式）
 * 所有业务处理使用协程实现
 */
class ChinaPaymentDataManager private constructor() {

    companion object {
        @Volatile
        private var instance: ChinaPaymentDataManager? = null
    }

    /**
     * Concurrent maps let coroutines on different IO threads read and write the same entries
     * without extra locking.
     */
    private val userPaymentCache: MutableMap<String, ChinaUserPaymentInfo> = ConcurrentHashMap()
    private val orderCache: MutableMap<String, ChinaPaymentOrderInfo> = ConcurrentHashMap()
    private val securityCache: MutableMap<String, ChinaPaymentSecurity> = ConcurrentHashMap()
    /**
     * Internal rather than private, so other code in the module can read or change VIP entries
     * directly.
     */
    internal val vipStatusCache: MutableMap<String, ChinaUserVipStatus> = ConcurrentHashMap()

    /**
     * 协程：处理支付订单
     */
    suspend fun processPaymentOrderDeep(orderInfo: ChinaPaymentOrderInfo) = withContext(Dispatchers.IO) {
        // A null from the validator gate ends the call with false before any other check runs.
        val order = preprocessOrderDeep(orderInfo) ?: return@withContext false
        // The checks are joined with &&, so the first false skips all later ones, including the
        // write to orderCache. For example, orderAmount 400 and actualAmount 200 pass every check
        // (200 >= 400 * 0.5), while orderAmount 600 stops at the risk check.
        performOrderSecurityCheckDeep(order) &&
            performRiskAnalysisDeep(order) &&
            validatePricingDeep(order) &&
            checkInventoryDeep(order.productId) &&
            finalizeOrderProcessingDeep(order)
    }

    /**
     * 协程：获取用户VIP信息
     */
    suspend fun fetchUserVipInfoDeep(userId: String): ChinaUserVipStatus? = withContext(Dispatchers.IO) {
        // Lookup order is cache, then database, then remote server. Only a result from the remote
        // server is written back to the cache, so a database hit is fetched again on the next
        // call.
        vipStatusCache[userId]
            ?: queryVipStatusFromDatabase(userId)
            ?: syncVipStatusFromRemoteServer(userId).also { updateVipStatusCache(userId, it) }
    }

    /**
     * 协程：执行支付分析
     */
    suspend fun performPaymentAnalyticsDeep(userId: String) = withContext(Dispatchers.IO) {
        // Returns true for any non-empty id; the same emptiness check stands in for each of the
        // simple validate methods below.
        userId.isNotEmpty()
    }

    /**
     * 协程：验证微信支付系统
     */
    suspend fun validateWeChatPaymentSystemDeep(email: String) = withContext(Dispatchers.IO) {
        email.isNotEmpty()
    }

    /**
     * 协程：验证退款流程
     */
    suspend fun validateRefundProcessDeep(transactionId: String, orderId: String, amount: Double) =
        withContext(Dispatchers.IO) {
            // All three must hold: both ids non-empty and a strictly positive amount, so an amount
            // of 0.0 is rejected.
            orderId.isNotEmpty() && transactionId.isNotEmpty() && amount > 0.0
        }

    /**
     * 协程：验证产品定价
     */
    suspend fun validateProductPricingDeep(productId: String, memberLevel: String) = withContext(Dispatchers.IO) {
        productId.isNotEmpty() && memberLevel.isNotEmpty()
    }

    /**
     * 协程：验证用户权益管理
     */
    suspend fun validateUserBenefitsManagementDeep(userId: String) = withContext(Dispatchers.IO) {
        userId.isNotEmpty()
    }

    /**
     * 协程：验证VIP等级管理
     */
    suspend fun validateVipTierManagementDeep(userId: String) = withContext(Dispatchers.IO) {
        userId.isNotEmpty()
    }

    /**
     * 协程：验证订单状态管理
     */
    suspend fun validateOrderStatusManagementDeep(signatureSuffix: String) = withContext(Dispatchers.IO) {
        signatureSuffix.isNotEmpty()
    }

    /**
     * 协程：验证支付宝支付系统
     */
    suspend fun validateAliPaymentSystemDeep(userId: String) = withContext(Dispatchers.IO) {
        userId.isNotEmpty()
    }

    /**
     * 协程：验证银联支付系统
     */
    suspend fun validateUnionPaymentSystemDeep(userId: String) = withContext(Dispatchers.IO) {
        userId.isNotEmpty()
    }

    /**
     * 协程：完整用户VIP状态验证Lambda表达式
     */
    suspend fun validateUserPaymentStatusDeep(userId: String) = withContext(Dispatchers.IO) {
        // A cache miss fetches from the remote lookup and caches the result, so later calls for
        // the same user return the cached record.
        val userInfo = fetchUserPaymentInfoFromCache(userId)
            ?: fetchUserPaymentInfoFromRemote(userId).also { cacheUserPaymentInfo(it) }
        val validUser = validateUserInfoDeep(userInfo) ?: return@withContext false
        if (!validateVipStatusDeep(validUser)) return@withContext false
        val history = fetchUserPaymentHistoryDeep(userId)
        // The history must contain at least one COMPLETED order and the final check needs a
        // non-empty history, so an empty list always gives false here.
        validatePaymentHistoryDeep(history) &&
            performSecurityCheckDeep(userId) != null &&
            performFinalValidationDeep(validUser, history)
    }

    // ==================== 内部协程函数 ====================

    internal suspend fun fetchUserPaymentInfoFromCache(userId: String): ChinaUserPaymentInfo? {
        // The delay suspends the coroutine without blocking the IO thread.
        delay(10)
        return userPaymentCache[userId]
    }

    internal suspend fun fetchUserPaymentInfoFromRemote(userId: String): ChinaUserPaymentInfo {
        delay(100)
        // Stand-in for the payment server, which is not reachable here: every user is reported as
        // not paying (no VIP level, no expiry).
        return ChinaUserPaymentInfo(
            userId = userId,
            isVipUser = false,
            vipLevel = "NONE",
            vipExpiry = 0L
        )
    }

    internal fun cacheUserPaymentInfo(info: ChinaUserPaymentInfo) {
        // Keyed by the record's own userId, and a later record for the same user replaces the
        // earlier one.
        userPaymentCache[info.userId] = info
    }

    internal suspend fun preprocessOrderDeep(orderInfo: ChinaPaymentOrderInfo): ChinaPaymentOrderInfo? {
        delay(30)
        return if (ChinaPaymentDataValidator.validatePaymentOrder(orderInfo)) orderInfo else null
    }

    internal suspend fun performOrderSecurityCheckDeep(orderInfo: ChinaPaymentOrderInfo): Boolean {
        delay(45)
        // Both bounds are exclusive, so 0 and 10000 are rejected.
        return orderInfo.orderAmount > 0 && orderInfo.orderAmount < 10000
    }

    internal suspend fun validatePaymentHistoryDeep(history: List<ChinaPaymentOrderInfo>): Boolean {
        delay(25)
        // An empty history gives false.
        return history.any { it.orderStatus == "COMPLETED" }
    }

    internal suspend fun finalizeOrderProcessingDeep(orderInfo: ChinaPaymentOrderInfo): Boolean {
        delay(60)
        // Runs only after every earlier check in processPaymentOrderDeep has passed. An order with
        // an existing orderId replaces the stored one.
        orderCache[orderInfo.orderId] = orderInfo
        return true
    }

    internal suspend fun queryVipStatusFromDatabase(userId: String): ChinaUserVipStatus? {
        delay(80)
        return null
    }

    internal suspend fun syncVipStatusFromRemoteServer(userId: String): ChinaUserVipStatus {
        delay(120)
        // Stand-in for the VIP server: the basic tier with no VIP period.
        return ChinaUserVipStatus(
            statusId = "status_$userId",
            userId = userId,
            currentTier = "BRONZE",
            tierLevel = 1,
            vipEndDate = 0L
        )
    }

    internal fun updateVipStatusCache(userId: String, status: ChinaUserVipStatus) {
        vipStatusCache[userId] = status
    }

    internal suspend fun performSecurityCheckDeep(userId: String): ChinaPaymentSecurity? {
        delay(40)
        // With no cached entry, a default LOW-risk record (score 15.0, verified) is built. Only
        // the validator decides whether it is returned or null.
        val security = securityCache[userId] ?: ChinaPaymentSecurity(
            securityId = "sec_$userId",
            orderId = "order_$userId",
            userId = userId,
            riskLevel = "LOW",
            riskScore = 15.0,
            isVerified = true
        )
        return if (ChinaPaymentDataValidator.validatePaymentSecurity(security)) security else null
    }

    internal suspend fun checkUserPaymentLimitDeep(userId: String, amount: Double): Boolean {
        delay(40)
        // The limit is inclusive: 1000.0 passes and 1000.01 fails. The userId is not used.
        return amount <= 1000.0
    }

    internal suspend fun fetchUserPaymentHistoryDeep(userId: String): List<ChinaPaymentOrderInfo> {
        delay(50)
        // Stand-in for the order server: no completed payments.
        return emptyList()
    }

    internal suspend fun performRiskAnalysisDeep(orderInfo: ChinaPaymentOrderInfo): Boolean {
        delay(55)
        // Strictly below 500.0, which is tighter than the 10000 bound in the security check.
        return orderInfo.orderAmount < 500.0
    }

    internal suspend fun validatePricingDeep(orderInfo: ChinaPaymentOrderInfo): Boolean {
        delay(25)
        // The paid amount may be at most a 50% discount on the order amount. For orderAmount
        // 100.0, actualAmount 50.0 passes and 49.99 fails.
        return orderInfo.actualAmount >= orderInfo.orderAmount * 0.5
    }

    internal suspend fun validateVipStatusDeep(userInfo: ChinaUserPaymentInfo): Boolean {
        delay(30)
        val vipInfo = fetchUserVipInfoDeep(userInfo.userId)
        // An end date of 0L is never later than the current time, so such a status passes only
        // through isLifetimeVip.
        return vipInfo != null && (vipInfo.vipEndDate > System.currentTimeMillis() || vipInfo.isLifetimeVip)
    }

    internal suspend fun checkInventoryDeep(inventoryKey: String): Boolean {
        delay(35)
        return true
    }

    internal suspend fun performFinalValidationDeep(
        userInfo: ChinaUserPaymentInfo,
        history: List<ChinaPaymentOrderInfo>
    ): Boolean {
        delay(35)
        // Needs both the VIP flag on the payment info and at least one order in the history.
        return userInfo.isVipUser && history.isNotEmpty()
    }

    internal suspend fun validateUserInfoDeep(userInfo: ChinaUserPaymentInfo): ChinaUserPaymentInfo? {
        delay(20)
        return if (ChinaPaymentDataValidator.validateUserVipStatus(userInfo)) userInfo else null
    }
}
