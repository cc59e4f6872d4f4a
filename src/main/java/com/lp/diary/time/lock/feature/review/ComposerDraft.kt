package com.lp.diary.time.lock.feature.review

/**
 * Unsent text of a comment composer with its selection, restored when the composer for the same
 * DraftKey opens again.
 */
data class ComposerDraft(
    val text: String,
    val selectionStart: Int,
    val selectionEnd: Int,
)
