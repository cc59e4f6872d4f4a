/*
 * Suspend block that ends progress: it pauses and dismisses the presenter's progress callback or,
 * with no presenter, has the owner's view model hide its progress.
 */
package app.diary.sync

import kotlinx.coroutines.CoroutineScope
import progress.MediaPresenter

class ProgressFinishCoroutine(
    val mediaPresenter: MediaPresenter?,
    val owner: PagerMediaActionPresenter
) : suspend (CoroutineScope) -> Unit? {
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        val presenter = mediaPresenter
        if (presenter != null) {
            val projection = presenter.progressCallback
            if (projection != null) {
                projection.pauseSync = true
                projection.dismiss()
                return Unit
            }
            // A presenter without a progress callback gives null instead of Unit.
            return null
        }
        owner.viewModelRef.hideProgressQuietly()
        return Unit
    }
}
