/*
 * One segment: circle share as a fraction, paint colour, name.
 */
package com.lp.diary.time.lock.feature.summary

data class DonutItem(
    val percentage: Float,
    val color: Int,
    val name: String
)
