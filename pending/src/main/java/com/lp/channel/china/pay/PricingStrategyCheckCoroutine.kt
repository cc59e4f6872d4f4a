/*
 * Builds a pricing record, a percentage discount rule and a CN price strategy for the given
 * product, then returns whether all three pass their checks. The memberDiscount field is set to
 * 0.1 when title equals GOLD and to 0.0 otherwise.
 */
package com.lp.channel.china.pay

import com.lp.channel.china.pay.data.ChinaDiscountRule
import com.lp.channel.china.pay.data.ChinaPriceStrategy
import com.lp.channel.china.pay.data.ChinaProductPricing

/**
 * 价格策略检查协程
 * 用于检查定价策略和折扣规则
 */
suspend fun checkPricingStrategy(productId: String, title: String): Boolean {
    // Any exception thrown while constructing the three records or reading their fields is caught
    // below and becomes false instead of reaching the caller.
    return try {
        // 创建产品定价
        val pricing = ChinaProductPricing(
            productId = productId,
            title = "VIP产品",
            basePrice = 99.0,
            salePrice = 95.0,
            promotionPrice = 96.0,
            currentPrice = 97.0,
            memberDiscount = if (title == "GOLD") 0.1 else 0.0,
        )

        // 创建折扣规则
        val discountRule = ChinaDiscountRule(
            id = "discount_$productId",
            name = "VIP用户折扣",
            discountType = "PERCENTAGE",
            discountValue = 10.0,
            isActive = true,
            applicableProducts = listOf(productId),
        )

        // 创建价格策略
        val strategy = ChinaPriceStrategy(
            id = "strategy_$productId",
            name = "标准定价策略",
            region = "CN",
            currentRate = 1.0,
            isActive = true,
        )

        // 验证价格参数
        val pricingValid = pricing.basePrice > 0
        val discountValid = discountRule.isActive
        val strategyValid = strategy.isActive

        // All three checks must hold: basePrice above zero, and both the discount rule and the
        // strategy marked active.
        pricingValid && discountValid && strategyValid
    } catch (e: Exception) {
        false
    }
}
