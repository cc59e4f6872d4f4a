/*
 * Holds one label and value row, with an integer gravity for the value.
 */
package com.lp.diary.time.lock.feature.backup

data class SummaryRow(
    val label: String,
    val value: String,
    val valueGravity: Int
)
