/*
 * A deep payment-history check on the handle, run as one of the parallel validation tasks with the
 * shared token.
 */
package app.china

import com.lp.channel.china.ChinaChannelHandle

internal suspend fun ValidateUserPaymentHistoryTask(
    handle: ChinaChannelHandle,
    token: String
): Any {
    return handle.validateUserPaymentHistoryDeep(token)
}
