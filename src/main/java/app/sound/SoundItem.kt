package app.sound

/**
 * A sound block of the rich editor. The editor resets every sound block whose [uuid] differs
 * from the one that starts playing, so only one plays at a time.
 */
interface SoundItem {
    val uuid: String

    /** Stops playback and puts the progress back to the start. */
    fun resetPlayback()
}
