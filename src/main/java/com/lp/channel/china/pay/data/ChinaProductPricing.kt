package com.lp.channel.china.pay.data

/**
 * 中国产品定价
 * 
 * 用于中国渠道的产品价格管理
 * 支持不同支付方式的差异化定价
 */
data class ChinaProductPricing(
    /**
     * 产品ID
     */
    val productId: String,
    
    /**
     * 产品名称
     */
    val productName: String,

    /**
     * 基础价格
     */
    val basePrice: Double,

    /**
     * 微信支付价格
     */
    val wechatPrice: Double = basePrice,
    
    /**
     * 支付宝支付价格
     */
    val alipayPrice: Double = basePrice,
    
    /**
     * 银联支付价格
     */
    val unionPayPrice: Double = basePrice,
    
    /**
     * 货币类型
     */
    val currency: String = "CNY",
    
    /**
     * 折扣率
     */
    val discountRate: Double = 0.0,
    
    /**
     * 促销价格是否有效
     */
    val isPromotionActive: Boolean = false,
    
    /**
     * 促销结束时间
     */
    val promotionEndTime: Long = 0L
)
