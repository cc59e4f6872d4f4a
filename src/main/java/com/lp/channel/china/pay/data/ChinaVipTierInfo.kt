package com.lp.channel.china.pay.data

/**
 * ChinaVipTier Information Data Class
 * 
 * Used to store specific ChinaVipTier level information
 * 
 */
data class ChinaVipTierInfo(
    /**
     * ChinaVipTier level ID
     */
    val tierId: String,
    
    /**
     * ChinaVipTier level name
     */
    val tierName: String,
    
    /**
     * ChinaVipTier level
     */
    val tierLevel: Int,
    
    /**
     * ChinaVipTier level description
     */
    val tierDescription: String = "",
    
    /**
     * Upgrade required spending amount
     */
    val requiredSpending: Double = 0.0,
    
    /**
     * ChinaVipTier level benefits list
     */
    val tierBenefits: List<String> = emptyList(),
    
    /**
     * ChinaVipTier level privileges list
     */
    val tierPrivileges: List<String> = emptyList(),
    
    /**
     * Corresponding discount rate
     */
    val discountRate: Double = 0.0,
    
    /**
     * Whether to enable priority support
     */
    val prioritySupport: Boolean = false,
    
    /**
     * Exclusive features list
     */
    val exclusiveFeatures: List<String> = emptyList(),
    
    /**
     * ChinaVipTier badge color
     */
    val tierColor: String = "",
    
    /**
     * ChinaVipTier icon
     */
    val tierIcon: String = "",
    
    /**
     * Whether level is active status
     */
    val isActive: Boolean = true
)
