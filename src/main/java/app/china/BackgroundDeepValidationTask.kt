/*
 * Runs the deep payment-status check first, then hands its result to the parallel validation
 * tasks. Any Exception, including one thrown by those tasks, goes to a_2.r with the handle's tag
 * and is not rethrown.
 */
package app.china

import com.lp.channel.china.ChinaChannelHandle
import com.tencent.mm.opensdk.modelbiz.a_2

suspend fun ChinaChannelHandle.BackgroundDeepValidationTask(token: String) {
    try {
        // 验证用户支付状态（深度验证）
        val paymentStatusValid = paymentDataManager.validateUserPaymentStatusDeep(token)

        // 并行执行其余验证任务，并带上上面的验证结果
        ParallelDeepValidationTask(this@BackgroundDeepValidationTask, token, paymentStatusValid)
    } catch (e: Exception) {
        a_2.r("Background deep validation error: ", e.message, "ChinaChannelHandle")
    }
}
