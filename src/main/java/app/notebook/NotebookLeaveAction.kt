package app.notebook

import android.app.Activity
import com.lp.diary.time.lock.feature.notebook.NotebookActivity

/**
 * Leaves the notebook screen. Kind 0 leaves the library (the back button on the shelf); kind 1 is the
 * create-only editor closed without saving, so the caller gets RESULT_CANCELED.
 */
class NotebookLeaveAction(
    private val activity: NotebookActivity,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> activity.finish()
            else -> {
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
            }
        }
    }
}
