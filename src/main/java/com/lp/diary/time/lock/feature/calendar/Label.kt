/*
 * Pairs a full label text with a short form, which defaults to the full text.
 */
package com.lp.diary.time.lock.feature.calendar

data class Label(val full: String, val short: String) {
    constructor(full: String = "") : this(full, full)
}
