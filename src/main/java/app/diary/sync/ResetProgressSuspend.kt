/*
 * Reports a progress of 1f to its listener when invoked as a suspend call.
 */
package app.diary.sync

internal class ResetProgressSuspend (
    private val owner: CopyProgressListener
){
    suspend operator fun invoke() {
        owner.onProgress(1f)
    }
}
