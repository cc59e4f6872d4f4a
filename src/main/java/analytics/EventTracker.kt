package analytics

/**
 * A sales channel's analytics: the events the app reports whatever the channel (a purchase made,
 * the app opened).
 */
interface EventTracker {
    fun sendPurchaseEvent()

    fun sendOpenAppEvent()
}
