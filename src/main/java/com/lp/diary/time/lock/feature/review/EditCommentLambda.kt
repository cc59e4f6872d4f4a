/*
 * Rewrites one live comment's text and image under the same limits as creation. It saves the new
 * list, then removes any image file the comment no longer uses.
 */
package com.lp.diary.time.lock.feature.review

import android.icu.text.BreakIterator
import app.util5.AppUtils
import app.util.Helpers
import java.io.File
import java.util.Locale

class EditCommentLambda(val text: String, val diaryUuid: String, val commentUuid: String, val imageFile: File?, val removeImage: Boolean) {
    suspend operator fun invoke(): DiaryComment {
        // The grapheme count is used only for the 500-character check and is then discarded.
        text.let { if (it.isNotEmpty()) BreakIterator.getCharacterInstance(Locale.ROOT).run { setText(it.toString()); var count = 0; var index = first(); while (index != BreakIterator.DONE) { index = next(); if (index != BreakIterator.DONE) count++ }; count } else 0 }.also { if (it > 500) throw IllegalArgumentException("Comment exceeds 500 characters") }
        @Suppress("UNCHECKED_CAST")
        val comments = ArrayList(DiaryCommentStore.loadComments(diaryUuid) as List<DiaryComment>)
        val currentIndex = comments.indexOfFirst { it.uuid == commentUuid && !it.isDeleted }
        if (currentIndex < 0) throw IllegalArgumentException("Comment not found: $commentUuid")
        val existingComment = comments[currentIndex]
        // A newly picked file takes priority over removeImage. With neither, the existing image
        // name is kept.
        val newImageName = if (imageFile != null) {
            val name = CommentImageStore.newImageName()
            CommentImageStore.saveImage(diaryUuid, imageFile, name, AppUtils.dynamicPasswordMode == 1)
            name
        } else if (removeImage) "" else existingComment.imageName
        val trimmedText = Helpers.trim(text)
        if (trimmedText.isEmpty() && newImageName.isEmpty()) {
            imageFile?.let { CommentImageStore.imageFile(diaryUuid, newImageName).delete() }
            throw IllegalArgumentException("Comment text and image cannot both be empty")
        }
        val diary = DiaryCommentStore.findDiary(diaryUuid)
        val createTime = DiaryCommentStore.nextUpdateTime(diary.metaUpdateTime, comments)
        // copy keeps the uuid and createTime; only the content, image name and lastUpdateTime
        // change.
        val updatedComment = existingComment.copy(content = trimmedText, lastUpdateTime = createTime, imageName = newImageName)
        comments[currentIndex] = updatedComment
        DiaryCommentStore.saveComments(createTime, diaryUuid, comments)
        // The old image is deleted only after the save, and only when its name changed, as on
        // replace or remove. Keeping the same image leaves the file alone, and delete errors are
        // ignored.
        if (existingComment.imageName.isNotEmpty() && existingComment.imageName != newImageName) {
            runCatching {
                CommentImageStore.imageFile(diaryUuid, existingComment.imageName).delete()
            }
        }
        return updatedComment
    }
}
