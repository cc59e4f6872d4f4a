/*
 * Immutable feature gate record; unless stated, a gate is closed and requires PREMIUM.
 */
package com.lp.diary.time.lock.data.access

data class FeatureGate(
    val gateId: String,
    val featureName: String,
    val isOpen: Boolean = false,
    val gateRequirement: String = "PREMIUM",
    val gateDescription: String = ""
)
