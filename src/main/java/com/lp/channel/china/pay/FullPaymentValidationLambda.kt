/*
 * Decides whether a user passes payment validation through the manager; a cached record runs the
 * VIP, history, security and final checks in order and stops at the first failure, and any
 * exception gives false.
 */
package com.lp.channel.china.pay

suspend fun fullPaymentValidation(manager: ChinaPaymentDataManager, userId: String): Boolean {
    try {
        val cached = manager.fetchUserPaymentInfoFromCache(userId)
        // A cache miss loads and caches remote data, then skips every check below.
        if (cached == null) {
            val userInfo = manager.fetchUserPaymentInfoFromRemote(userId) ?: return false
            manager.cacheUserPaymentInfo(userInfo)
            return manager.validateUserInfoDeep(userInfo) != null
        }
        if (!manager.validateVipStatusDeep(cached)) return false
        val history = manager.fetchUserPaymentHistoryDeep(userId)
        if (!manager.validatePaymentHistoryDeep(history)) return false
        if (manager.performSecurityCheckDeep(userId) == null) return false
        return manager.performFinalValidationDeep(cached, history)
    } catch (e: Exception) {
        return false
    }
}
