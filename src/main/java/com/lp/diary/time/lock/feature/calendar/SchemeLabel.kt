package com.lp.diary.time.lock.feature.calendar

/**
 * The text drawn under a calendar day: the full holiday, solar-term or lunar-day name and a short
 * form used when the full one does not fit. Both are empty when the day has nothing to show.
 */
class SchemeLabel @JvmOverloads constructor(
    @JvmField val full: String = "",
    @JvmField val shortText: String = full,
)
