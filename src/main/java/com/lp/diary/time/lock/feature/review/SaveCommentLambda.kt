/*
 * Runs the create or edit of a comment for the composer dialog while holding the diary's lock. On
 * success it clears the draft and temporary attachment, notifies the parent fragment, queues a
 * cloud sync when auto backup is ready, and closes the dialog.
 */
package com.lp.diary.time.lock.feature.review

import androidx.core.os.bundleOf
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import app.toast.ToastHelper
import kotlin.coroutines.cancellation.CancellationException

class SaveCommentLambda(
    val commentUuid: String?,
    val diaryUuid: String,
    val text: String,
    val fragment: DiaryCommentComposerDialogFragment,
) {
    suspend operator fun invoke() {
        fragment.apply {
            try {
                // A null or empty commentUuid means a new comment. Otherwise the existing comment
                // is edited, with the pending attachment and remove flag passed through.
                if (commentUuid.isNullOrEmpty()) {
                    DiaryCommentLocks.withLock(diaryUuid, CreateCommentLambda(text, diaryUuid, attachmentFile)::invoke)
                    ToastHelper.showSuccess(getString(R.string.comment_saved), false)
                } else {
                    DiaryCommentLocks.withLock(diaryUuid, EditCommentLambda(text, diaryUuid, commentUuid, attachmentFile, removeExistingAttachment)::invoke)
                    ToastHelper.showSuccess(getString(R.string.comment_updated), false)
                }
                sendEnabled = true
                DiaryCommentComposerDialogFragment.drafts.remove(draftKey.value as DraftKey)
                attachmentFile?.delete()
                // The preview screen listens for this result to reload the diary's comments.
                parentFragmentManager.setFragmentResult("diary_comment_changed", bundleOf("diary_uuid" to diaryUuid))
                if (CloudSyncScheduler.isAutoBackupReady()) {
                    CloudSyncScheduler.enqueueSyncWork(2, arrayOf(diaryUuid), "diary_save_${System.currentTimeMillis()}")
                }
                // Saved: the composer closes, hiding the keyboard first.
                hideKeyboardAndDismiss()
            } catch (_: DiaryCommentCountLimitReachedException) {
                // Failure paths unlock sending and refresh the length status so the user can
                // retry, and the dialog stays open.
                sendLocked = false
                updateLengthStatus()
                ToastHelper.showError(getString(R.string.comment_limit_reached_with_count, 50), false)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                sendLocked = false
                updateLengthStatus()
                ToastHelper.showError(getString(R.string.comment_save_failed), false)
            }
        }
    }
}
