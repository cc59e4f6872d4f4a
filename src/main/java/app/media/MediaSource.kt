package app.media

import app.progress2.ProgressListener

/**
 * Two values held for one of two uses, picked by [kind]:
 * 3 - a spinner row's binding: [first] is the row's root view, [second] its text view (SpinnerAdapter);
 * 11 - a restore's progress target: [first] is the ProgressListener that shows the progress,
 * [second] the restore's ProgressSteps (RestoreTask and the Progress*Action steps).
 */
class MediaSource(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
    private val flag: Boolean,
) {
    /** The row's root view (kind 3). */
    val rootView: Any? get() = first

    /** The row's text view (kind 3). */
    val textView: Any? get() = second

    /** Passes [progress] on unchanged: 0 to 1, or a negative error code (kind 11). */
    fun updateProgress(progress: Float) {
        when (kind) {
            11 -> (first as ProgressListener).onProgress(progress)
            else -> throw IllegalStateException("MediaSource kind $kind reports no progress")
        }
    }
}
