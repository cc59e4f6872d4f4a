/*
 * Forwards the stored progress value to its listener when invoked as suspend call.
 */
package app.diary.sync

internal class SetProgressSuspend(
    private val owner: CopyProgressListener,
    private val progress: Float
) {
    suspend operator fun invoke() {
        owner.onProgress(progress)
    }
}
