/*
 * Validates a new comment and appends it to a diary's stored comment list. Any attached image is
 * saved first, and one timestamp serves as both the create time and the update time.
 */
package com.lp.diary.time.lock.feature.review

import android.icu.text.BreakIterator
import app.util5.AppUtils
import app.util.Helpers
import java.io.File
import java.util.Locale
import java.util.UUID

class CreateCommentLambda(val text: String, val diaryUuid: String, val imageFile: File?) {
    suspend operator fun invoke(): DiaryComment {
        // Counts user-perceived characters (grapheme clusters), not UTF-16 units. Each boundary
        // after the first adds one, so an emoji with a skin-tone modifier counts as 1.
        val length = text.let { if (it.isEmpty()) 0 else BreakIterator.getCharacterInstance(Locale.ROOT).run { setText(it.toString()); var count = 0; var index = first(); while (index != BreakIterator.DONE) { index = next(); if (index != BreakIterator.DONE) count++ }; count } }
        if (length > 500) throw IllegalArgumentException("Comment exceeds 500 characters")
        @Suppress("UNCHECKED_CAST")
        val comments = ArrayList(DiaryCommentStore.loadComments(diaryUuid) as List<DiaryComment>)
        // Deleted comments stay in the list as tombstones, so only live ones count toward the
        // limit of 50.
        if (comments.count { !it.isDeleted } >= 50) throw DiaryCommentCountLimitReachedException()
        val diary = DiaryCommentStore.findDiary(diaryUuid)
        val createTime = DiaryCommentStore.nextUpdateTime(diary.metaUpdateTime, comments)
        val imageName = imageFile?.let { val name = CommentImageStore.newImageName(); CommentImageStore.saveImage(diaryUuid, it, name, AppUtils.dynamicPasswordMode == 1); name }.orEmpty()
        val newComment = Helpers.trim(text).let { trimmedText -> if (trimmedText.isEmpty() && imageName.isEmpty()) throw IllegalArgumentException("Comment text and image cannot both be empty") else DiaryComment(UUID.randomUUID().toString().lowercase(Locale.ROOT), trimmedText, createTime, createTime, imageName) }
        comments.add(newComment)
        DiaryCommentStore.saveComments(createTime, diary.uuid, comments)
        return newComment
    }
}
