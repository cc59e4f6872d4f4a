/*
 * Runs five deep validation checks at the same time for one token and logs their results alongside
 * the earlier payment-status result.
 */
package app.china

import android.util.Log
import com.lp.channel.china.ChinaChannelHandle
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun ParallelDeepValidationTask(
    handle: ChinaChannelHandle,
    token: String,
    paymentStatusValid: Boolean
): Int {
    // coroutineScope waits for every child; if one check throws, the others are cancelled and the
    // exception reaches the caller. Results keep list order.
    val parallelResults = coroutineScope {
        listOf(
            async { PaymentSecurityCoroutine(handle, token) },
            async { ValidateUserPaymentHistoryTask(handle, token) },
            async { PerformRiskAnalysisTask(handle, token) },
            async { ValidateWeChatPaymentTask(handle, token) },
            async { ValidateUnionPaymentTask(handle, token) }
        ).awaitAll() // 等待所有协程完成
    }

    // Returns the value of Log.d, not any validation result.
    return Log.d("ChinaChannelHandle", "Background deep validation completed: $paymentStatusValid, parallel results: $parallelResults")
}
