/*
 * Global layout callback. In mode 0 it caps the numeric password view to the height left in its
 * scrolling column: it adds the column's paddings and the heights and vertical margins of the
 * other non-GONE siblings, then passes the rest to the view's setMaxWidth. Any other mode throws.
 */
package app.lock.callbacks;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lp.diary.time.lock.feature.lock.NumericPasswordInputView;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int mode;
    public final ViewGroup view;

    public LayoutListener(ViewGroup view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    /**
     * Method which is called when global layout is completed.
     */
    @Override
    public void onGlobalLayout() {
        switch (mode){
            case 0: {
                NumericPasswordInputView inputView = (NumericPasswordInputView) view;
                ViewParent parent = inputView.getParent();
                LinearLayout layout = parent instanceof LinearLayout ? (LinearLayout) parent : null;
                ViewParent grandParent = layout != null ? layout.getParent() : null;
                ScrollView scrollView = grandParent instanceof ScrollView ? (ScrollView) grandParent : null;
                // Does nothing unless the view sits in a LinearLayout directly inside a
                // ScrollView, and that ScrollView has been measured and is visible.
                if (layout != null && scrollView != null && scrollView.getHeight() > 0
                        && scrollView.getVisibility() == View.VISIBLE) {
                    // 统计除输入视图外其他可见子视图占用的高度
                    int used = layout.getPaddingTop() + layout.getPaddingBottom();
                    for (int i = 0; i < layout.getChildCount(); i++) {
                        View child = layout.getChildAt(i);
                        // INVISIBLE siblings still count because they keep their space; only GONE
                        // ones are skipped.
                        if (child != inputView && child.getVisibility() != View.GONE) {
                            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                            ViewGroup.MarginLayoutParams params = layoutParams instanceof ViewGroup.MarginLayoutParams
                                    ? (ViewGroup.MarginLayoutParams) layoutParams
                                    : null;
                            // Children without margin params add only their height.
                            used += child.getHeight() + (params != null ? params.topMargin : 0)
                                    + (params != null ? params.bottomMargin : 0);
                        }
                    }
                    int remaining = scrollView.getHeight() - used;
                    // Example: a scroll height of 800, padding of 40 and one 300-high sibling with
                    // 20 of margins gives 800 - 360 = 440. A negative remainder is clamped to 0.
                    int availableHeight = remaining >= 0 ? remaining : 0;
                    // Layout is requested only on change. requestLayout leads to another global
                    // layout pass, which calls this listener again, so an unconditional request
                    // would repeat without end.
                    if (inputView.getMaxWidth() != availableHeight) {
                        inputView.setMaxWidth(availableHeight);
                        inputView.requestLayout();
                    }
                }
                break;
            }
            default: throw new IllegalStateException("mode " + mode + ": unreached, see LayoutListenerUnreached.java");
        }
    }
}
