/*
 * Takes progress callbacks for a SyncWorker, applies them to the worker's shared progressTracker,
 * then passes that tracker and target to the worker's reportProgress. The kind fixed at
 * construction picks the branch. Kind 0 updates the tracker with 1 in both callbacks. Any other
 * kind sends detailed callbacks to CoroutineContextUtils.forwardProgress and updates with 5 for
 * plain ones.
 */
package com.lp.diary.time.lock.feature.sync;

import contexts.CoroutineContextUtils;

import app.data.SyncErrorRecorder;

import app.progress2.ProgressDetail;
import app.progress2.ProgressListener;

import tracker.ProgressTracker;

public final class SyncProgressListenerA implements ProgressListener {
    public final SyncWorker worker;
    public final SyncErrorRecorder target;
    public final int kind;

    public SyncProgressListenerA(SyncWorker worker, String name, SyncErrorRecorder target, int kind) {
        this.kind = kind;
        this.worker = worker;
        this.target = target;
    }

    @Override
    public final void onProgressDetail(float progress, ProgressDetail progressDetail) {
        switch (this.kind) {
            case 0:
                {
                    ProgressTracker tracker = this.worker.progressTracker;
                    // The update runs first, so reportProgress gets the tracker already holding
                    // this progress value, and the detail object is passed on unchanged.
                    tracker.update(progress, 1);
                    this.worker.reportProgress(tracker, this.target, progressDetail);
                    return;
                }
            default:
                CoroutineContextUtils.forwardProgress(this, progress);
                return;
        }
    }

    @Override
    public final void onProgress(float progress) {
        switch (this.kind) {
            case 0:
                this.worker.progressTracker.update(progress, 1);
                this.worker.reportProgress(this.worker.progressTracker, this.target, null);
                return;
            default:
                this.worker.progressTracker.update(progress, 5);
                this.worker.reportProgress(this.worker.progressTracker, this.target, null);
                return;
        }
    }
}
