package app.notebook.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drake.brv.PageRefreshLayout;

/**
 * LayoutChangeListener2's default kind: BRV's PageRefreshLayout internals (its adapter hook),
 * which no call site builds (only kinds 0 and 1 are created). Lines moved verbatim.
 */
final class LayoutChangeListener2LibraryCopies {
    public Object payload;
    public View targetView;

    final void onLayoutChange(int kind) {
        switch (kind) {
            default: {
                int ignored = PageRefreshLayout.E3;
                PageRefreshLayout layout = (PageRefreshLayout) this.payload;
                RecyclerView.Adapter adapter = ((RecyclerView) this.targetView).getAdapter();
                if (adapter instanceof com.drake.brv.BindingAdapter) {
                    ((com.drake.brv.BindingAdapter) adapter).b.add(layout.r3);
                }
                return;
            }
        }
    }
}
