/*
 * Takes progress callbacks for a SyncWorker, applies them to the worker's shared progressTracker,
 * then passes that tracker and target to the worker's reportProgress. With kind 0, detailed
 * callbacks go to CoroutineContextUtils.forwardProgress and plain ones update the tracker with 0.
 * Any other kind updates with 6 in both callbacks and keeps the detail object only for
 * onProgressDetail.
 */
package com.lp.diary.time.lock.feature.sync;

import contexts.CoroutineContextUtils;

import app.data.SyncErrorRecorder;

import app.progress2.ProgressDetail;
import app.progress2.ProgressListener;

import tracker.ProgressTracker;

public final class SyncProgressListenerB implements ProgressListener {
    public final SyncWorker worker;
    public final SyncErrorRecorder target;
    public final int kind;

    public SyncProgressListenerB(SyncWorker worker, String name, SyncErrorRecorder target, int kind) {
        this.kind = kind;
        this.worker = worker;
        this.target = target;
    }

    @Override
    public final void onProgressDetail(float progress, ProgressDetail progressDetail) {
        switch (this.kind) {
            case 0:
                CoroutineContextUtils.forwardProgress(this, progress);
                return;
            default:
                {
                    ProgressTracker tracker = this.worker.progressTracker;
                    tracker.update(progress, 6);
                    this.worker.reportProgress(tracker, this.target, progressDetail);
                    return;
                }
        }
    }

    @Override
    public final void onProgress(float progress) {
        switch (this.kind) {
            case 0:
                // The plain callback has no detail to report, so null is the third argument,
                // passed after the tracker has taken the new progress.
                this.worker.progressTracker.update(progress, 0);
                this.worker.reportProgress(this.worker.progressTracker, this.target, null);
                return;
            default:
                this.worker.progressTracker.update(progress, 6);
                this.worker.reportProgress(this.worker.progressTracker, this.target, null);
                return;
        }
    }
}
