/*
 * Holds a title and its description as one immutable value, compared by both fields.
 */
package com.lp.diary.time.lock.feature.list

data class PremiumTitleItem(
    val title: String,
    val desc: String
)
