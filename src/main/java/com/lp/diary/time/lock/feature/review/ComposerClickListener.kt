package com.lp.diary.time.lock.feature.review

import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * The comment composer's taps, by kind: 0 sends the comment, 1 (the dimmed area around the
 * composer) closes it, 2 picks an image to attach, 3 removes the attachment.
 */
class ComposerClickListener(
    private val fragment: DiaryCommentComposerDialogFragment,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> fragment.apply {
                // The button is enabled only while a send is possible; sendLocked keeps a second
                // tap from saving twice until SaveCommentLambda unlocks it on failure.
                if (sendLocked || !sendButton.isEnabled) return
                sendLocked = true
                updateLengthStatus()
                val diaryUuid = arguments?.getString("diary_uuid").orEmpty()
                val commentUuid = arguments?.getString("comment_uuid")
                val text = input.text?.toString().orEmpty()
                lifecycleScope.launch { SaveCommentLambda(commentUuid, diaryUuid, text, this@apply)() }
            }
            1 -> fragment.hideKeyboardAndDismiss()
            2 -> if (!fragment.sendLocked) fragment.imagePickerLauncher.launch(null)
            else -> fragment.apply {
                if (sendLocked) return
                // A newly picked file is dropped; a saved image is marked for removal on save.
                attachmentFile?.delete()
                attachmentFile = null
                if (imageName.isNotEmpty()) removeExistingAttachment = true
                updateAttachmentPreview()
                updateLengthStatus()
            }
        }
    }
}
