package com.lp.channel.china.pay.data

/**
 * 微信支付配置类
 *
 * @param appId 微信应用ID
 * @param merchantId 商户号
 * @param apiKey API密钥
 * @param notifyUrl 回调地址
 * @param isTestMode 是否测试模式
 * @param timeout 超时时间
 */
data class WeChatPaymentConfig(
    val appId: String,
    val merchantId: String,
    val apiKey: String,
    val notifyUrl: String,
    val isTestMode: Boolean = false,
    val timeout: Int = 30000
)
