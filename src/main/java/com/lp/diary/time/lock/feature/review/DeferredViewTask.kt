package com.lp.diary.time.lock.feature.review

import android.view.View

/**
 * A composer task run once its view is about to draw. Kind 24 (onStart): the first attempt to
 * focus the comment input and show the keyboard; requestInputFocus retries from there.
 */
class DeferredViewTask(
    private val view: View,
    private val kind: Int,
    private val target: Any,
) : Runnable {
    override fun run() {
        when (kind) {
            24 -> (target as DiaryCommentComposerDialogFragment).requestInputFocus()
            else -> error("DeferredViewTask: kind $kind is built nowhere in the comment composer")
        }
    }
}
