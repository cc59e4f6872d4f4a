package notebook

import dev.obtafen.core.NotebookVideoTimeline

data class VideoMoment(
    val phase: NotebookVideoTimeline.Phase,
    val page: Int,
    val elapsed: Double,
    val progress: Double
) {
    /**
     * Same fields as the data class default, printed under the name Moment.
     */
    override fun toString(): String =
        "Moment(phase=$phase, page=$page, elapsed=$elapsed, progress=$progress)"
}
