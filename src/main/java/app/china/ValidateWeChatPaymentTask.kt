/*
 * A deep WeChat payment system check delegated to paymentDataManager, run as one of the parallel
 * validation tasks.
 */
package app.china

import com.lp.channel.china.ChinaChannelHandle

// 验证微信支付系统
internal suspend fun ValidateWeChatPaymentTask(handle: ChinaChannelHandle,token: String): Any {
    return handle.paymentDataManager.validateWeChatPaymentSystemDeep(token)
}
