/*
 * Data-class equality compares phase, page, content and aspect ratio, so keys match only when all
 * four agree.
 */
package app.notebook.ui

import dev.obtafen.core.NotebookVideoAspectRatio
import notebook.VideoTimeline

internal data class VideoFrameKey(
    val phase: VideoTimeline.Phase,
    val page: Int,
    val content: PageKey,
    val aspectRatio: NotebookVideoAspectRatio,
) {
    override fun toString(): String =
        "FrameKey(phase=$phase, page=$page, content=$content, aspectRatio=$aspectRatio)"
}
