package transfer

import app.progress2.ProgressDetail
import app.progress2.ProgressListener
import com.lp.diary.time.lock.feature.sync.DiaryDiffData

/**
 * The progress of one diary's transfer during a reconcile, reported to [listener] as the fraction
 * of the whole run: the diary at [index] of [keys] counts for one share, its own progress fills
 * that share. Negative values (-1 failure, -2 cancellation) pass through unchanged.
 */
class DiaryTransferProgress(
    private val index: Int,
    private val listener: ProgressListener,
    private val keys: Collection<String>,
    val diffData: DiaryDiffData,
) : ProgressListener {
    override fun onProgress(progress: Float) = update(progress, null)

    override fun onProgressDetail(progress: Float, detail: ProgressDetail) = update(progress, detail)

    fun update(progress: Float, detail: ProgressDetail?) {
        val overall = if (progress < 0f) progress else (index + progress.coerceIn(0f, 1f)) / maxOf(keys.size, 1)
        if (detail == null) listener.onProgress(overall) else listener.onProgressDetail(overall, detail)
    }
}
