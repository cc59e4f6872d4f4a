/*
 * Mutable pair of a day string and a number; both fields are var.
 */
package com.lp.diary.time.lock.data.record

data class FunctionRecord(
    var day: String,
    var num: Int
)
