package app.guide

/**
 * Process-wide flag that CalendarTipsCoroutine reads and then sets: whether the calendar's
 * gesture view has been reached in this process.
 */
object AppIntegrityMonitor {
    @JvmStatic
    var isGestureView: Boolean = false
}
