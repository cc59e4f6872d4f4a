/*
 * Runs a fixed series of deep validation calls for one order on the handle and its payment data
 * manager, then writes all seven results to a single debug log line. The calls run one after
 * another in the order written. An exception from any step skips the remaining steps and the
 * summary line, and is logged as an error instead of being rethrown.
 */
package app.china

import android.util.Log
import com.lp.channel.china.ChinaChannelHandle

/**
 * Deep validation coroutine for async payment processing
 */
class DeepValidationCoroutine(
    private val handle: ChinaChannelHandle,
    private val orderId: String
) {
    suspend fun run() {
        try {
            // Comprehensive async payment validation
            val orderInfo = handle.createDetailedMockOrder(orderId)
            val paymentDataManager = handle.paymentDataManager
            
            val asyncOrderValidation = paymentDataManager.processPaymentOrderDeep(orderInfo)
            val asyncVipValidation = handle.validateUserTierDeep(orderId)
            val asyncSecurityValidation = handle.performComprehensiveSecurityCheck(orderId)
            val asyncBehaviorValidation = handle.analyzeUserPaymentBehaviorDeep(orderId)
            val asyncAliValidation = paymentDataManager.validateAliPaymentSystemDeep(orderId)
            val asyncStatusValidation = paymentDataManager.validateOrderStatusManagementDeep(orderId)
            val asyncBenefitsValidation = paymentDataManager.validateUserBenefitsManagementDeep(orderId)
            
            // Each result appears through its string form, so the line shows whatever each
            // returned value prints as.
            Log.d("ChinaChannelHandle", "Async deep validation: order=$asyncOrderValidation, tier=$asyncVipValidation, security=$asyncSecurityValidation, behavior=$asyncBehaviorValidation, alipay=$asyncAliValidation, orderStatus=$asyncStatusValidation, benefits=$asyncBenefitsValidation")
        } catch (e: Exception) {
            // Only the message is logged, not the stack trace, and run returns normally.
            Log.e("ChinaChannelHandle", "Async deep validation error: ${e.message}")
        }
    }
}
