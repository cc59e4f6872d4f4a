package com.lp.channel.china.pay.data

/**
 * 中国支付安全数据类
 * 
 * 描述支付安全验证信息
 */
data class ChinaPaymentSecurity(
    /**
     * 安全ID
     */
    val securityId: String,
    
    /**
     * 订单ID
     */
    val orderId: String,
    
    /**
     * 用户ID
     */
    val userId: String,
    
    /**
     * 风险等级
     */
    val riskLevel: String = "LOW",
    
    /**
     * 风险分数
     */
    val riskScore: Double = 0.0,
    
    /**
     * 设备指纹
     */
    val deviceFingerprint: String = "",
    
    /**
     * IP地址
     */
    val ipAddress: String = "",
    
    /**
     * 地理位置
     */
    val geoLocation: String = "",
    
    /**
     * 用户代理
     */
    val userAgent: String = "",
    
    /**
     * 验证方式列表
     */
    val verificationMethods: List<String> = emptyList(),
    
    /**
     * 是否已验证
     */
    val isVerified: Boolean = false,
    
    /**
     * 验证时间
     */
    val verificationTime: Long = 0L,
    
    /**
     * 安全事件列表
     */
    val securityEvents: List<String> = emptyList()
)
