package app.notebook.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.lp.diary.time.lock.feature.editor.style.StyleDialog;

/**
 * DialogFrameLayout's StyleDialog kind (any kind but 0): no call site builds it (NotebookDialog
 * builds kind 0) and StyleDialog exists nowhere. Lines moved verbatim.
 */
abstract class DialogFrameLayoutUnreached extends FrameLayout {
    Object dialog;

    DialogFrameLayoutUnreached(android.content.Context context) {
        super(context);
    }

    final void onMeasureStyleDialog(int kind, int widthMeasureSpec, int heightMeasureSpec) {
        switch (kind) {
            default: {
                int width2 = MeasureSpec.getSize(widthMeasureSpec);
                int height2 = MeasureSpec.getSize(heightMeasureSpec);
                // The StyleDialog card uses a fixed 430dp cap and a 24dp margin on both axes.
                int containerWidth = Math.min(width2 - getPaddingLeft() - getPaddingRight() - AppUtils.dpToPx(24), AppUtils.dpToPx(430));
                if (containerWidth < 1) {
                    containerWidth = 1;
                }
                View cardLayout = ((StyleDialog) this.dialog).cardLayout;
                int availableHeight = height2 - getPaddingTop() - getPaddingBottom() - AppUtils.dpToPx(24);
                // As in kind 0, the card is measured at an exact width with an AT_MOST height.
                cardLayout.measure(MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(availableHeight >= 1 ? availableHeight : 1, Integer.MIN_VALUE));
                setMeasuredDimension(width2, height2);
                return;
            }
        }
    }

    final void onLayoutStyleDialog(int kind) {
        switch (kind) {
            default: {
                int paddingLeft = getPaddingLeft();
                StyleDialog styleDialog = (StyleDialog) this.dialog;
                // Despite its name, this holds the card's left edge, centred within the horizontal
                // padding.
                int availableWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - styleDialog.cardLayout.getMeasuredWidth()) / 2 + paddingLeft;
                int availableHeight = com.tencent.mm.opensdk.modelbiz.a_2.b(12, getHeight() - getPaddingBottom()) - styleDialog.cardLayout.getMeasuredHeight();
                int topInset = androidx.camera.core.impl.I_2.g(12, getPaddingTop());
                // Despite its name, availableHeight holds the card's top edge. It is raised to
                // topInset so a tall card never starts above it.
                if (availableHeight < topInset) {
                    availableHeight = topInset;
                }
                View cardLayout = styleDialog.cardLayout;
                cardLayout.layout(availableWidth, availableHeight, cardLayout.getMeasuredWidth() + availableWidth, styleDialog.cardLayout.getMeasuredHeight() + availableHeight);
                return;
            }
        }
    }
}
