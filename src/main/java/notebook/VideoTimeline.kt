/*
 * Lays a notebook video out in time: an optional 1.3 s cover, then each page's clamped duration
 * followed by a turn, then a 3.2 s ending. momentAt maps a time onto this layout by checking the
 * ending, then the cover, then binary searching precomputed page starts.
 */
package notebook

import kotlin.math.max

class VideoTimeline(
    pages: ArrayList<ElementList>,
    private val options: NotebookVideoOptions
) {
    /**
     * Every page gets the same clamped duration; page content does not affect it.
     */
    val pageDurations = pages.map { options.clampedPageSeconds }
    private val coverSeconds = if (options.includeCover) 1.3 else 0.0
    private val endSeconds = 3.2
    /**
     * With a cover, two pages and default timings: 1.3 + 2.4 + 1.6 + 3.2 = 8.5 s.
     */
    val totalSeconds: Double = coverSeconds + pageDurations.sum() +
        options.clampedTurnSeconds * pageDurations.size + endSeconds
    /**
     * Each start skips past the previous page and its turn, so with those defaults the starts are
     * 1.3 and 3.3.
     */
    private val pageStarts = DoubleArray(pageDurations.size).also {
        var cursor = coverSeconds
        pageDurations.forEachIndexed { page, duration ->
            it[page] = cursor
            cursor = cursor + duration + options.clampedTurnSeconds
        }
    }

    fun momentAt(seconds: Double): VideoMoment {
        val value = max(0.0, seconds)
        val endStart = totalSeconds - endSeconds
        if (value >= endStart) {
            return VideoMoment(
                phase = VideoTimeline.Phase.END,
                page = pageDurations.size,
                elapsed = value - endStart,
                progress = ((value - endStart) / endSeconds).coerceIn(0.0, 1.0)
            )
        }

        if (options.includeCover) {
            // The cover's first 0.3 s is COVER; the remaining 1.0 s up to 1.3 is OPENING.
            if (value < 0.3) {
                return VideoMoment(
                    phase = VideoTimeline.Phase.COVER,
                    page = 0,
                    elapsed = value,
                    progress = (value / 0.3).coerceIn(0.0, 1.0)
                )
            }
            if (value < coverSeconds) {
                return VideoMoment(
                    phase = VideoTimeline.Phase.OPENING,
                    page = 0,
                    elapsed = value - 0.3,
                    progress = ((value - 0.3) / 1.0).coerceIn(0.0, 1.0)
                )
            }
        }
        if (pageDurations.isEmpty()) {
            return VideoMoment(
                phase = VideoTimeline.Phase.END,
                page = 0,
                elapsed = value - endStart,
                progress = ((value - endStart) / endSeconds).coerceIn(0.0, 1.0)
            )
        }

        // Last page whose start is not after the given time
        var low = 0
        var high = pageStarts.size
        // low ends as the count of starts at or before the time: 4.0 against 1.3 and 3.3 gives 2,
        // so page 1.
        while (low < high) {
            val mid = (low + high) / 2
            if (pageStarts[mid] <= value) {
                low = mid + 1
            } else {
                high = mid
            }
        }
        val page = (low - 1).coerceAtLeast(0)
        val start = pageStarts[page]
        val contentEnd = start + pageDurations[page]
        // Page 1 ends at 4.5, so 4.0 is PAGE with progress 0.7/1.2 ≈ 0.58, while 2.7 falls in page
        // 0's turn with progress 0.25.
        return if (value < contentEnd) {
            VideoMoment(
                phase = VideoTimeline.Phase.PAGE,
                page = page,
                elapsed = value - pageStarts[page],
                progress = ((value - pageStarts[page]) / pageDurations[page]).coerceIn(0.0, 1.0)
            )
        } else {
            VideoMoment(
                phase = VideoTimeline.Phase.TURN,
                page = page,
                elapsed = value - contentEnd,
                progress = ((value - contentEnd) / options.clampedTurnSeconds).coerceIn(0.0, 1.0)
            )
        }
    }

    enum class Phase {
        COVER, OPENING, PAGE, TURN, CLOSING, END
    }
}
