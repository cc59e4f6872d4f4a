package androidx.work.impl.model

import app.diary.sync.DiaryBackupHelper
import app.progress.ProgressSteps
import app.progress2.ProgressListener

/**
 * The app's own callback under a library package name; it acts on tag.
 * Tag 12: the zip stage of an export. b is the export's ProgressSteps, c its ProgressListener;
 * v(progress) records the zip step (index 2) and reports the weighted progress, while a negative
 * code (-2 = stopped) goes to the listener unchanged.
 */
class c_2(@JvmField val tag: Int, @JvmField val b: Any?, @JvmField val c: Any?, @JvmField val d: Boolean) {

    fun v(progress: Float) {
        when (tag) {
            12 -> {
                val listener = c as ProgressListener
                if (progress < 0f) {
                    listener.onProgress(progress)
                    return
                }
                val steps = b as ProgressSteps
                steps.setStepProgress(progress, 2)
                DiaryBackupHelper.reportUpload(steps, listener)
            }
            else -> throw IllegalStateException("c_2 tag $tag has no progress callback")
        }
    }
}
