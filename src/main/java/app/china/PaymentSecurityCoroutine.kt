/*
 * Wraps one deep payment-security check for a user id and returns its Boolean result unchanged.
 */
package app.china

import com.lp.channel.china.ChinaChannelHandle

class PaymentSecurityCoroutine(
    private val handle: ChinaChannelHandle,
    private val userId: String
) {
    suspend fun run(): Boolean {
        return handle.validatePaymentSecurityDeep(userId)
    }
}
