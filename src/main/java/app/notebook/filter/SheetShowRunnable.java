/*
 * Posted work for a TimeLineFilterSheet, chosen by kind: kind 0 slides the sheet up to rest while
 * raising the dim to 0.18, and any other kind dismisses the dialog. Kind 0 does nothing if the
 * sheet is flagged dismissing or sliding, or if it has no sheet view.
 */
package app.notebook.filter;

import android.animation.ValueAnimator;
import android.view.View;

public final class SheetShowRunnable implements Runnable {
    public final int kind;
    public final TimeLineFilterSheet sheet;

    public SheetShowRunnable(TimeLineFilterSheet timeLineFilterSheet, int i) {
        this.kind = i;
        this.sheet = timeLineFilterSheet;
    }

    @Override
    public final void run() {
        int i = this.kind;
        TimeLineFilterSheet timeLineFilterSheet = this.sheet;
        switch (i) {
            case 0:
                if (timeLineFilterSheet.isDismissing || timeLineFilterSheet.isSliding) {
                    return;
                }
                View findSheetView = timeLineFilterSheet.findSheetView();
                if (findSheetView != null) {
                    // This sets the flag tested above, so running this case again returns early.
                    timeLineFilterSheet.isDismissing = true;
                    findSheetView.animate().cancel();
                    // The slide starts at least one full sheet height below rest; a larger
                    // existing offset is kept, so height 800 at offset 0 starts at 800.
                    findSheetView.setTranslationY(Math.max(findSheetView.getTranslationY(), findSheetView.getHeight()));
                    if (!ValueAnimator.areAnimatorsEnabled()) {
                        findSheetView.setTranslationY(0.0f);
                        timeLineFilterSheet.setDimAmount(0.18f);
                        timeLineFilterSheet.animateDimTo(0.18f, 0L, timeLineFilterSheet.showInterpolator);
                        return;
                    } else {
                        // Slide and dim share 260ms and one interpolator, so they finish together.
                        findSheetView.animate().translationY(0.0f).setDuration(260L).setInterpolator(timeLineFilterSheet.showInterpolator).withLayer().start();
                        timeLineFilterSheet.animateDimTo(0.18f, 260L, timeLineFilterSheet.showInterpolator);
                        return;
                    }
                }
                return;
            default:
                timeLineFilterSheet.dismiss();
                return;
        }
    }
}
