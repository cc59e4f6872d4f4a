/*
 * Turns raw progress values from a copy operation into a two-step weighted progress and forwards
 * the combined value to another listener. Argument order picks the mode: (listener, progress)
 * gives kind 0, which feeds step 0 and logs failure and cancel codes, while (progress, listener)
 * gives kind 1, which feeds step 1 and also forwards detail reports. Both modes read the combined
 * value back from weightedProgress before passing it on, so the delegate sees overall progress
 * rather than the raw step value.
 */
package app.diary.sync;

import app.display.RestoreDiagnostics;
import app.progress.ProgressSteps;
import app.progress2.ProgressDetail;
import app.progress2.ProgressListener;

public final class CopyProgressListener implements ProgressListener {
    public final ProgressListener listener;
    public final ProgressSteps progress;
    public final int kind;

    /**
     * Same parameter types as the other constructor in swapped order, so swapping the arguments
     * switches the mode.
     */
    public CopyProgressListener(ProgressSteps progress, ProgressListener listener) {
        kind = 1;
        this.progress = progress;
        this.listener = listener;
    }

    public CopyProgressListener(ProgressListener listener, ProgressSteps progress) {
        kind = 0;
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public final void onProgressDetail(float progress, ProgressDetail detail) {
        switch (this.kind) {
            case 0:
                // Kind 0 hands detail reports to the interface's default method instead of to the
                // delegate.
                ProgressListener.super.onProgressDetail(progress, detail);
                return;
            default:
                this.progress.setStepProgress(progress, 1);
                // In kind 1 the delegate may be null; the step progress is still recorded either
                // way.
                if (listener != null) {
                    listener.onProgressDetail(this.progress.weightedProgress(), detail);
                }
                return;

        }

    }

    @Override
    public final void onProgress(float progress) {
        switch (this.kind) {
            case 0: {
                ProgressListener delegate = listener;
                // The codes -1 and -2 are logged and passed to the delegate unchanged, never
                // stored as step progress, so a failure or cancel is not mixed into the weighted
                // value; for example -2 reaches the delegate as -2.
                if (progress == -1.0f) {
                    RestoreDiagnostics.INSTANCE.logFailure("COPY_FILE", "Failed to copy file from URI to app cache");
                    delegate.onProgress(progress);
                } else if (progress == -2.0f) {
                    RestoreDiagnostics.INSTANCE.logWarning("COPY_FILE", "File copy cancelled by user");
                    delegate.onProgress(progress);
                } else {
                    // An ordinary value updates step 0 and the delegate receives the weighted
                    // total over both steps.
                    this.progress.setStepProgress(progress, 0);
                    delegate.onProgress(this.progress.weightedProgress());
                }
                return;
            }
            default: {
                this.progress.setStepProgress(progress, 1);
                ProgressListener delegate = listener;
                if (delegate != null) {
                    listener.onProgress(this.progress.weightedProgress());
                }
                return;
            }
        }
    }

}
