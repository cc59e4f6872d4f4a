/*
 * Playback state at one instant: phase, page, seconds into the phase and 0–1 progress.
 */
package notebook


data class VideoMoment(
    val phase: VideoTimeline.Phase,
    val page: Int,
    val elapsed: Double,
    val progress: Double
) {
    override fun toString(): String =
        "Moment(phase=$phase, page=$page, elapsed=$elapsed, progress=$progress)"
}
