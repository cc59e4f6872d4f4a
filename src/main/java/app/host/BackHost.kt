package app.host

/**
 * A screen that takes a back press only when asked for one (BackPressCallback kind 12): it is
 * handled while the host is [ready], not [busy] and [pendingBack] is set. The press goes to
 * [toolsListener], or when there is none, to [notifyBack].
 */
interface BackHost {
    val busy: Boolean

    val ready: Boolean

    var pendingBack: Boolean

    val toolsListener: BackListener?

    /** Reports the back press; [handled] tells whether a listener took it. */
    fun notifyBack(handled: Boolean)

    /** Takes the back press of a [BackHost]. */
    fun interface BackListener {
        fun onBackRequested(host: BackHost)
    }
}
