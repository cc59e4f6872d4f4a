package app.mood2

import androidx.work.impl.model.f
import app.toast.ToastHelper
import com.lp.diary.time.lock.R

/** Tells the user that deleting a mood failed; [DeleteMoodJob] runs it on the main thread. */
class DeleteMoodFailedJob {
    fun run() {
        ToastHelper.showError(f.k(R.string.toast_mood_update_failed), false)
    }
}
