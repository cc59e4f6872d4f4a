/*
 * Scroll view whose height is measured against a cap of 96dp, so it grows with its content up to
 * that height and scrolls beyond it.
 */
package app.notebook.filter;

import android.content.Context;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import app.util5.AppUtils;

public final class CappedNestedScrollView extends NestedScrollView {
    public CappedNestedScrollView(Context context) {
        super(context);
    }

    // Caps the height at 96dp, limited further by the parent's size when given
    @Override
    public final void onMeasure(int i, int i2) {
        int mode = View.MeasureSpec.getMode(i2);
        int size = View.MeasureSpec.getSize(i2);
        int dpToPx = AppUtils.dpToPx(96);
        // Mode 0 is UNSPECIFIED, which carries no usable size, so only an EXACTLY or AT_MOST
        // parent lowers the cap.
        if (mode != 0) {
            dpToPx = Math.min(dpToPx, size);
        }
        // Integer.MIN_VALUE is AT_MOST: a 192px cap under an exact 150px parent measures as at
        // most 150px.
        super.onMeasure(i, View.MeasureSpec.makeMeasureSpec(dpToPx, Integer.MIN_VALUE));
    }
}
