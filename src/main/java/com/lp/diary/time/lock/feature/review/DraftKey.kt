package com.lp.diary.time.lock.feature.review

/**
 * Names the comment draft a composer edits: the diary, and the comment being edited, or null for a
 * new comment. Drafts are kept per key (DiaryCommentComposerDialogFragment.drafts).
 */
data class DraftKey(
    val diaryUuid: String,
    val commentUuid: String?,
)
