/*
 * Plain record of one feature's access flag, level and unlock time.
 */
package com.lp.diary.time.lock.data.premium

data class PremiumFeatureAccess(
    val featureId: String,
    val featureName: String,
    val hasAccess: Boolean = false,
    val accessLevel: String = "BASIC",
    val unlockDate: Long = 0L
)
