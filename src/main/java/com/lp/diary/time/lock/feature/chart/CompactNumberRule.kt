/*
 * Holds a locale's unit thresholds with their labels, separators, and whether rounding may carry
 * over into the next unit.
 */
package com.lp.diary.time.lock.feature.chart

data class Rule(
    val units: List<Pair<Long, String>>, // 从小到大排序
    val decimal: String = ".",
    val space: String = "",
    val grouping: String = "",
    val promote: Boolean = true,             // e.g. 999,950 -> 1M
)
