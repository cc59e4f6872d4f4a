/*
 * A deep UnionPay system check delegated to the handle's paymentDataManager for one token, as one
 * of the parallel tasks.
 */
package app.china

import com.lp.channel.china.ChinaChannelHandle

// 验证银联支付系统
internal suspend fun ValidateUnionPaymentTask(
    handle: ChinaChannelHandle,
    token: String
): Any {
    return handle.paymentDataManager.validateUnionPaymentSystemDeep(token)
}
