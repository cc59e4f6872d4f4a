package app.timer

/** Hears a seconds countdown ([app.display.SecondsCountdown]): each remaining second, then the end. */
interface CountdownListener {
    /** [i] seconds are left. */
    fun showAttemptCount(i: Int)

    /** The countdown reached zero. */
    fun onForgetFormReady()
}
