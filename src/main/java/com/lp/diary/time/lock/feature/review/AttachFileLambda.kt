/*
 * Copies a picked image into a new file on the IO dispatcher and makes it the composer fragment's
 * pending attachment, replacing the earlier one. If anything fails, the previous attachment stays
 * in place and an error toast is shown.
 */
package com.lp.diary.time.lock.feature.review

import android.net.Uri
import com.lp.diary.time.lock.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.toast.ToastHelper

class AttachFileLambda(
    val fragment: DiaryCommentComposerDialogFragment,
    val uri: Uri,
) {
    suspend operator fun invoke() {
        fragment.apply {
            try {
                val newFile = withContext(Dispatchers.IO) {
                    CopyPickedImageLambda(fragment, uri)()
                }
                attachmentFile?.delete()
                attachmentFile = newFile
                removeExistingAttachment = false
                updateAttachmentPreview()
                updateLengthStatus()
            } catch (_: Throwable) {
                ToastHelper.showError(getString(R.string.image_process_failed), false)
            }
        }
    }
}
