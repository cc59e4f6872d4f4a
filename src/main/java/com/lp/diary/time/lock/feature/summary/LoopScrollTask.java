/*
 * Runnable that starts a LoopingRecyclerView's auto-scroll by posting the view's
 * autoScrollRunnable to its scrollHandler, guarded by the view's isAutoScrolling flag. Both kind
 * values run the same steps.
 */
package com.lp.diary.time.lock.feature.summary;

public final class LoopScrollTask implements Runnable {
    public final LoopingRecyclerView view;
    public final int kind;

    public LoopScrollTask(LoopingRecyclerView loopingView, int kind) {
        this.kind = kind;
        this.view = loopingView;
    }

    @Override
    public final void run() {
        LoopingRecyclerView recyclerView = this.view;
        switch (this.kind) {
            case 0:
                // Start the auto-scroll loop only once
                if (!recyclerView.isAutoScrolling) {
                    // The flag is set before posting. A second run of this task, or of one with
                    // the other kind, then finds it true and does not queue the runnable again.
                    recyclerView.isAutoScrolling = true;
                    recyclerView.scrollHandler.post(recyclerView.autoScrollRunnable);
                }
                return;
            default:
                if (!recyclerView.isAutoScrolling) {
                    recyclerView.isAutoScrolling = true;
                    recyclerView.scrollHandler.post(recyclerView.autoScrollRunnable);
                }
                return;
        }
    }
}
