package com.lp.diary.time.lock.feature.review

/**
 * A delayed retry of the composer's input focus: kind 0 while the input is not yet attached or
 * the window has no focus, kind 1 after a keyboard request that may not have shown it. Both ask
 * again; requestInputFocus counts the attempts.
 */
class FocusRetryRunnable(
    private val fragment: DiaryCommentComposerDialogFragment,
    @Suppress("unused") private val kind: Int,
) : Runnable {
    override fun run() = fragment.requestInputFocus()
}
