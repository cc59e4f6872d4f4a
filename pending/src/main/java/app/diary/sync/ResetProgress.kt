package app.diary.sync

/**
 * Sends -1 to the listener; called after a failed URI copy.
 */
internal suspend fun resetProgress(
    presenter: ProgressListener,
) {
    presenter.reportProgress(-1f)
}
