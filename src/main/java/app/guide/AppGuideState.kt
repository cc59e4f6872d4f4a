package app.guide

/**
 * Process-wide state of the home screen's first-run tips: the home pager's current page and
 * whether the calendar tips were started in this process.
 */
object AppGuideState {
    /** Set once CalendarCallback has started the calendar tips; they are offered once a process. */
    @JvmField
    var shown = false

    /** Index of the home pager's current page (0 timeline, 1 calendar, 2 charts, 3 mine). */
    @JvmField
    var homePage = 0
}

/** Whether TimelineEventHandler has started the timeline tips in this process. */
object TimelineGuide {
    @JvmField
    var shown = false
}
