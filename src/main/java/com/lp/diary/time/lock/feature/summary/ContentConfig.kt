/*
 * Pairs a piece of content text with a bigAndLight flag.
 */
package com.lp.diary.time.lock.feature.summary

data class ContentConfig(
    val content: String,
    val bigAndLight: Boolean,
)
