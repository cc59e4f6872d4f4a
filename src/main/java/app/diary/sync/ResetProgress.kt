/*
 * Reports -1 to a progress listener, the same value the restore code sends when a restore fails.
 */
package app.diary.sync

import app.progress2.ProgressListener

internal suspend fun resetProgress(
    presenter: ProgressListener,
) {
    presenter.onProgress(-1f)
}
