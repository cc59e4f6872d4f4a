/*
 * Runs an order through ChinaPaymentDataManager's checks in a fixed sequence and stops at the
 * first one that fails.
 */
package com.lp.channel.china.pay

import com.lp.channel.china.pay.data.ChinaPaymentOrderInfo

/**
 * 处理订单的协程
 * 依次执行各项订单检查，任一步失败或抛出异常即返回 false
 */
suspend fun ChinaPaymentDataManager.processOrder(orderInfo: ChinaPaymentOrderInfo): Boolean {
    // Preprocessing must return non-null before the security, pricing, inventory, user-limit and
    // risk checks run. Finalization is reached only after all of them pass.
    try {
        if (preprocessOrderDeep(orderInfo) == null) return false
        if (!performOrderSecurityCheckDeep(orderInfo)) return false
        if (!validatePricingDeep(orderInfo)) return false
        if (!checkInventoryDeep(orderInfo.productId)) return false
        if (!checkUserPaymentLimitDeep(orderInfo.userId, orderInfo.orderAmount)) return false
        if (!performRiskAnalysisDeep(orderInfo)) return false
        return finalizeOrderProcessingDeep(orderInfo)
    } catch (e: Exception) {
        // An exception from any step also gives false.
        return false
    }
}
