/*
 * Soft-deletes one live comment: the entry keeps its uuid but is blanked, marked deleted and given
 * a fresh update time. Because of that newer time, CommentMerger's newer-wins rule keeps the
 * tombstone.
 */
package com.lp.diary.time.lock.feature.review

class DeleteCommentLambda(val diaryUuid: String, val commentUuid: String) {
    suspend operator fun invoke() {
        @Suppress("UNCHECKED_CAST")
        val comments = ArrayList(DiaryCommentStore.loadComments(diaryUuid) as List<DiaryComment>)
        val currentIndex = comments.indexOfFirst { it.uuid == commentUuid && !it.isDeleted }
        if (currentIndex < 0) throw IllegalArgumentException("Comment not found: $commentUuid")
        val existingComment = comments[currentIndex]
        val diary = DiaryCommentStore.findDiary(diaryUuid)
        val createTime = DiaryCommentStore.nextUpdateTime(diary.metaUpdateTime, comments)
        comments[currentIndex] = existingComment.copy(content = "", lastUpdateTime = createTime, imageName = "", isDeleted = true)
        DiaryCommentStore.saveComments(createTime, diaryUuid, comments)
        // The image file is removed only after the list is saved. A failure here is ignored, so
        // the deletion still stands.
        if (existingComment.imageName.isNotEmpty()) {
            runCatching {
                CommentImageStore.imageFile(diaryUuid, existingComment.imageName).delete()
            }
        }
    }
}
