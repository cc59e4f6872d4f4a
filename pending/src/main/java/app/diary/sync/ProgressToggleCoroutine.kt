/*
 * Suspend block that resumes progress. With a presenter, it clears pauseSync on the progress
 * callback and runs an EditorAction for it through ErrorReporter.runSafely. Without a presenter,
 * it marks the view model as loading and shows progress on the main thread.
 */
package app.diary.sync

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import app.teltador.EditorAction
import progress.MediaPresenter
import app.util6.ErrorReporter

class ProgressToggleCoroutine(
    val mediaPresenter: MediaPresenter?,
    val owner: PagerMediaActionPresenter,
    val activity: Activity
) : suspend (CoroutineScope) -> Unit? {
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        val presenter = mediaPresenter
        if (presenter != null) {
            val projection = presenter.progressCallback
            if (projection != null) {
                projection.pauseSync = false
                ErrorReporter.runSafely("progress.schedule", EditorAction(projection, 2))
                return Unit
            }
        } else {
            owner.viewModelRef.setLoadingState(true)
            val appCompatActivity = activity as? AppCompatActivity
            if (appCompatActivity != null) {
                owner.viewModelRef.showProgressOnMainThread(appCompatActivity)
                return Unit
            }
        }
        // Reached when the callback is missing or the activity is not an AppCompatActivity; in the
        // second case the loading state set above stays true.
        return null
    }
}
