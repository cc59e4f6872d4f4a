/*
 * Immutable user class record that defaults to level "BASIC", no features and an inactive class.
 */
package com.lp.diary.time.lock.data.user

data class UserClassification(
    val classificationId: String,
    val className: String,
    val classLevel: String = "BASIC",
    val classFeatures: List<String> = emptyList(),
    val isActiveClass: Boolean = false
)
