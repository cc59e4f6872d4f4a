/*
 * Runs one deferred refresh on a TimeLineFilterSwitherView, chosen by kind: 0 updates the
 * guideline, 1 refreshes insets and scroll, 2 the keywords view and 3 the entries view.
 * FilterFocusListener posts kind 2 and FilterLayoutChangeListener posts kind 3.
 */
package app.notebook.filter;

import com.lp.diary.time.lock.feature.filter.TimeLineFilterSwitherView;

public final class FilterActionRunnable implements Runnable {
    public final int kind;
    public final TimeLineFilterSwitherView filterView;

    public FilterActionRunnable(TimeLineFilterSwitherView timeLineFilterSwitherView, int i) {
        this.kind = i;
        this.filterView = timeLineFilterSwitherView;
    }

    @Override
    public final void run() {
        TimeLineFilterSwitherView timeLineFilterSwitherView = this.filterView;
        switch (this.kind) {
            case 0:
                timeLineFilterSwitherView.updateGuideline();
                break;
            case 1:
                TimeLineFilterSwitherView.refreshInsetsAndScroll(timeLineFilterSwitherView);
                break;
            case 2:
                TimeLineFilterSwitherView.refreshKeywordsView(timeLineFilterSwitherView);
                break;
            case 3:
                TimeLineFilterSwitherView.refreshEntriesView(timeLineFilterSwitherView);
                break;
            // Every value outside 0 to 3, negative ones included, refreshes the keyword scroll.
            default:
                TimeLineFilterSwitherView.refreshKeywordScroll(timeLineFilterSwitherView);
                break;
        }
    }
}
