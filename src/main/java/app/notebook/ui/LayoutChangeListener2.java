/*
 * Recomputes text sizing each time a watched view is laid out again, with kind picking the case.
 * Kind 0 sizes a label and the summary text of a NotebookPdfExportDialog around a central region.
 * Kind 1 scales a MaterialButton's text so a fixed label fits the button's width. Other kinds
 * throw.
 */
package app.notebook.ui;

import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

public final class LayoutChangeListener2 implements View.OnLayoutChangeListener {
    public final int kind;
    public final View targetView;
    public final Object payload;

    public LayoutChangeListener2(View targetView, Object payload, int kind) {
        this.kind = kind;
        this.targetView = targetView;
        this.payload = payload;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.kind) {
            case 0: {
                int width = right - left;
                NotebookPdfExportDialog dialog = (NotebookPdfExportDialog) this.payload;
                ImageSizer dimensions = dialog.dimensions;
                Integer centerWidth = 142;
                // Each side gets half the width left beside a dp(142) centre, less dp(19), with
                // dp(20) as the floor. For example, width 1000 with dp(142)=284 and dp(19)=38
                // gives (1000-284)/2-38 = 320.
                int sideWidth = (width - dimensions.dp(centerWidth)) / 2 - dimensions.dp(19);
                int minWidth = dimensions.dp(20);
                TextView label = (TextView) this.targetView;
                label.setMaxWidth(sideWidth < minWidth ? minWidth : sideWidth);
                // Allow wrapping only when the text no longer fits on one line.
                Paint paint = new TextPaint(label.getPaint());
                // The copied paint lets the text be measured at dp(7) without changing the label's
                // own paint.
                paint.setTextSize(dimensions.dp(7));
                label.setMaxLines(paint.measureText(label.getText().toString()) > label.getMaxWidth()
                        ? Integer.MAX_VALUE : 1);
                TextView summaryText = dialog.summaryText;
                // The summary uses the same split, but with a smaller dp(7) inset and a larger
                // dp(52) floor.
                int summaryWidth = (width - dimensions.dp(centerWidth)) / 2 - dimensions.dp(7);
                int minSummaryWidth = dimensions.dp(52);
                summaryText.setMaxWidth(summaryWidth < minSummaryWidth ? minSummaryWidth : summaryWidth);
                return;
            }
            case 1: {
                int width = right - left;
                // This case only acts when the width has changed, so a relayout at the same width
                // leaves the text size as it is.
                if (width != oldRight - oldLeft) {
                    // Shrink the text size (between 12sp and 16sp) so the label fits the button width.
                    MaterialButton materialButton = (MaterialButton) this.targetView;
                    int available = width - materialButton.getCompoundPaddingLeft() - materialButton.getCompoundPaddingRight();
                    if (available < 1) {
                        available = 1;
                    }
                    float density = materialButton.getResources().getDisplayMetrics().density;
                    Paint paint = new TextPaint(materialButton.getPaint());
                    // The label is measured at 16sp converted to pixels (density times 16), and
                    // that width is the reference for scaling.
                    paint.setTextSize(density * 16.0f);
                    float textWidth = paint.measureText((String) this.payload);
                    // The size scales linearly from 16sp. For example, 300 px available and a 400
                    // px label give 300*16/400 = 12sp, while 600 px available would give 24,
                    // clamped to 16. Unit 1 is TypedValue.COMPLEX_UNIT_SP.
                    materialButton.setTextSize(1,
                            kotlin.ranges.RangesKt.coerceIn(available * 16.0f / (textWidth < 1.0f ? 1.0f : textWidth), 12.0f, 16.0f));
                }
                return;
            }
            default:
                // BRV's PageRefreshLayout internals, which no call site reaches (see
                // LayoutChangeListener2LibraryCopies.java).
                throw new IllegalStateException("kind " + this.kind + ": library copy, see LayoutChangeListener2LibraryCopies.java");
        }
    }
}
