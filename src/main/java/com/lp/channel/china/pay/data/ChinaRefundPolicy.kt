/*
 * Carries one refund policy's settings as an immutable value with structural equality.
 */
package com.lp.channel.china.pay.data

/**
 * Only policyId and policyName are required; by default the validity window runs from 0 to
 * Long.MAX_VALUE.
 */
data class ChinaRefundPolicy(
    val policyId: String,
    val policyName: String,
    val applicableProducts: List<String> = emptyList(),
    val refundTimeLimit: Long = 0,
    val allowPartialRefund: Boolean = true,
    val refundFeeRate: Double = 0.0,
    val autoApprovalLimit: Double = 0.0,
    val requiresManualApproval: Boolean = false,
    val isActive: Boolean = true,
    val validFrom: Long = 0,
    val validTo: Long = Long.MAX_VALUE
)
