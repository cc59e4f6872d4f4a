/*
 * Syncs a user's VIP status only after the deep payment-status check passes, then marks the cached
 * VIP status as true.
 */
package app.china

import com.lp.channel.china.ChinaChannelHandle

class PaymentVipSyncCoroutine(
    private val handle: ChinaChannelHandle,
    private val userId: String
) {
    suspend fun run() {
        val paymentDataManager = handle.paymentDataManager
        if (!paymentDataManager.validateUserPaymentStatusDeep(userId)) {
            return
        }
        
        handle.syncVipStatusWithDeepValidation(userId)
        handle.updateCachedVipStatusDeep(userId, true)
    }
}
