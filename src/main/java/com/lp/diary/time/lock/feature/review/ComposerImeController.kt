package com.lp.diary.time.lock.feature.review

import app.ime.ImeController

/**
 * Keeps the comment composer above the keyboard: the composer surface's bottom margin follows the
 * keyboard's bottom inset while it shows (also frame by frame while it animates) and the
 * navigation bar's height otherwise. The insets are kept in the fragment's insetsCallbacks.
 */
class ComposerImeController(private val fragment: DiaryCommentComposerDialogFragment) : ImeController {

    private val insets get() = fragment.insetsCallbacks

    override fun onImeAnimationStart() {
        insets.imeAnimating = true
    }

    override fun onImeAnimationProgress(imeHeight: Int, navigationBarHeight: Int, imeBottom: Int) {
        insets.navigationBarBottom = navigationBarHeight
        insets.imeBottom = imeBottom
        apply()
    }

    override fun onImeAnimationEnd() {
        insets.imeAnimating = false
        apply()
    }

    override fun onSystemBarInsets(statusBarTop: Int, navigationBarBottom: Int) {
        insets.statusBarTop = statusBarTop
        insets.navigationBarBottom = navigationBarBottom
        apply()
    }

    override fun onImeInsets(imeBottom: Int, navigationBarBottom: Int) {
        insets.imeBottom = imeBottom
        insets.navigationBarBottom = navigationBarBottom
        apply()
    }

    private fun apply() {
        DiaryCommentComposerDialogFragment.applyBottomMargin(
            fragment, maxOf(insets.imeBottom, insets.navigationBarBottom)
        )
    }
}
