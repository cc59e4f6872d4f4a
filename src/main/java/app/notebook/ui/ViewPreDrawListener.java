/*
 * One-shot pre-draw listener that begins a cover transition once the BookReaderView is about to
 * draw its first frame.
 */
package app.notebook.ui;

import android.view.ViewTreeObserver;

import app.diary.util.DiaryHelper;

public final class ViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final BookReaderView view;
    public final CoverTransitionView host;

    public ViewPreDrawListener(BookReaderView view, CoverTransitionView host) {
        this.view = view;
        this.host = host;
    }

    @Override
    public final boolean onPreDraw() {
        BookReaderView coverView = this.view;
        // Unregisters itself and clears the host's reference first, so it runs only once, even
        // when the transition is abandoned below.
        coverView.getViewTreeObserver().removeOnPreDrawListener(this);
        CoverTransitionView coverTransition = this.host;
        coverTransition.preDrawListener = null;
        // It acts only when the host still targets this view and callbackEnabled is false. If
        // preparation fails or animations are disabled the host detaches; otherwise it attaches
        // and animates progress from 0 to 1.
        if (coverTransition.transitionHost == coverView && !coverTransition.callbackEnabled) {
            if (!coverTransition.prepareFromTransition(coverView) || !DiaryHelper.areAnimationsEnabled(coverTransition.hostLayout)) {
                coverTransition.detach();
            } else {
                coverTransition.attachToHost();
                coverTransition.applyProgress(0.0f);
                coverTransition.animateTo(1.0f);
            }
        }
        // Returning true lets the current frame draw.
        return true;
    }
}
