/*
 * Holds one benefit's identity, name, unlocked flag, description and value; locked by default.
 */
package com.lp.diary.time.lock.data.premium

data class UserBenefitsInfo(
    val benefitId: String,
    val benefitName: String,
    val isUnlocked: Boolean = false,
    val benefitDescription: String = "",
    val benefitValue: String = ""
)
