/*
 * Reacts to layout changes on behalf of a TimeLineFilterSwitherView: kind 0 posts an entries
 * refresh, and any other kind rebuilds the keyword chips when the laid-out width changes.
 */
package app.notebook.filter;

import android.view.View;

import com.lp.diary.time.lock.feature.filter.TimeLineFilterSwitherView;

public final class FilterLayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final TimeLineFilterSwitherView filterView;

    public FilterLayoutChangeListener(TimeLineFilterSwitherView timeLineFilterSwitherView, int i) {
        this.kind = i;
        this.filterView = timeLineFilterSwitherView;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        TimeLineFilterSwitherView timeLineFilterSwitherView = this.filterView;
        switch (this.kind) {
            case 0:
                // Posting runs the refresh after the current layout pass instead of changing views
                // during it.
                timeLineFilterSwitherView.post(new FilterActionRunnable(timeLineFilterSwitherView, 3));
                break;
            default:
                // i3 - i is the new right minus the new left: a change from 300 to 320 rebuilds
                // once, and later layouts at 320 skip the rebuild.
                int i10 = i3 - i;
                if (i10 != timeLineFilterSwitherView.maxKeywordWidth) {
                    timeLineFilterSwitherView.maxKeywordWidth = i10;
                    timeLineFilterSwitherView.rebuildKeywordChips();
                    break;
                }
                break;
        }
    }
}
