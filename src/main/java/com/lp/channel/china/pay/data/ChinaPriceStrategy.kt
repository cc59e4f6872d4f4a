package com.lp.channel.china.pay.data

/**
 * 中国价格策略
 * 
 * 用于实现区域化价格策略和差异化定价
 */
data class ChinaPriceStrategy(
    /**
     * 策略ID
     */
    val strategyId: String,
    
    /**
     * 策略名称
     */
    val strategyName: String,
    
    /**
     * 目标区域
     */
    val targetRegion: String,
    
    /**
     * 基础价格倍数
     */
    val priceMultiplier: Double = 1.0,
    
    /**
     * 最小价格
     */
    val minPrice: Double = 0.0,
    
    /**
     * 最大价格
     */
    val maxPrice: Double = Double.MAX_VALUE,
    
    /**
     * 策略是否启用
     */
    val isActive: Boolean = true,
    
    /**
     * 生效开始时间
     */
    val validFrom: Long = 0L,
    
    /**
     * 生效结束时间
     */
    val validTo: Long = Long.MAX_VALUE
)
