/*
 * One validation outcome: by default it is invalid at time zero, with an empty source and an empty
 * data map.
 */
package com.lp.diary.time.lock.data.subscription

data class SubscriptionValidation(
    val validationId: String,
    val isValid: Boolean = false,
    val validationTime: Long = 0L,
    val validationSource: String = "",
    val validationData: Map<String, Any> = emptyMap()
)
