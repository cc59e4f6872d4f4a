/*
 * Global-layout listener that waits until the soft keyboard is hidden and the toolbar's
 * ConstraintLayout bottom margin is still 0. It then detaches itself, sets that margin to 0,
 * requests layout and posts a kind 0 ToolBarDeferredRunnable. Until both conditions hold, each
 * layout pass does nothing.
 */
package com.lp.diary.time.lock.feature.toolbar;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.constraintlayout.widget.ConstraintLayout;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.WeakHashMap;

public final class ToolBarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final InputToolBar toolBar;

    public ToolBarLayoutListener(View view, InputToolBar inputToolBar) {
        this.view = view;
        this.toolBar = inputToolBar;
    }

    @Override
    public final void onGlobalLayout() {
        boolean imeHidden;
        boolean inputToolbarHeightNotAppliedYet;
        View view = this.view;
        InputToolBar toolBar = this.toolBar;

        WindowInsetsCompat rootWindowInsetsCompat = ViewCompat.getRootWindowInsets(view);
        // Missing root insets, e.g. for a view not yet attached, count as keyboard shown, so the
        // listener keeps waiting.
        if (rootWindowInsetsCompat != null && !rootWindowInsetsCompat.isVisible(WindowInsetsCompat.Type.ime())) {
            imeHidden = true;
        } else {
            imeHidden = false;
        }

        ViewGroup.LayoutParams layoutParams = toolBar.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams1 = null;
        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            marginLayoutParams1 = (ConstraintLayout.LayoutParams) layoutParams;
        }
        // Layout params of any other type also count as not ready, because no margin can be read
        // from them.
        if (marginLayoutParams1 != null && marginLayoutParams1.bottomMargin == 0) {
            inputToolbarHeightNotAppliedYet = true;
        } else {
            inputToolbarHeightNotAppliedYet = false;
        }

        if (imeHidden && inputToolbarHeightNotAppliedYet) {
            toolBar.removeLayoutListener();

            ViewGroup.LayoutParams layoutParams1 = toolBar.getLayoutParams();
            ViewGroup.MarginLayoutParams margin;
            if (layoutParams1 instanceof ConstraintLayout.LayoutParams) {
                margin = (ConstraintLayout.LayoutParams) layoutParams1;
            } else {
                margin = null;
            }

            if (margin != null) {
                margin.bottomMargin = 0;
            }

            toolBar.requestLayout();

            // Posting lets the requested layout pass finish first. The kind 0 runnable posts once
            // more, so decorCallback runs two queue turns later.
            toolBar.post(new ToolBarDeferredRunnable(toolBar, toolBar));
        }
    }
}
