package app.dialog;

import android.app.Dialog;

import app.callbacks.BoundActionDispatcher;
import app.notebook.ui.MediaCache;
import app.notebook.ui.NotebookDialog;
import app.notebook.ui.TimelineFrameRenderer;
import app.notebook.ui.VideoExportDialog;

import bubble.ThemeSwitchBubbleController;

import kotlinx.coroutines.Job;

// DismissHandler: the kind-2 teardown as first written, for a VideoExportDialog (fields cancelled,
// progressState, ownedDialog, activityCallbacks, stateUnsubscriber, entryJob, pageJob, statusJob,
// playerState, playback, themeState), which exists nowhere: kind 2 is built by ExportViewModel, and
// DismissHandler's case 2 now tears that dialog down. The default branch names
// bubble.ThemeSwitchBubbleController, which exists nowhere, and no call site builds a kind outside
// 1, 2, 5 and 7. Moved verbatim; this file stays in pending.
final class DismissHandlerUnreached {
    final int mode;
    final Object dialogInterface;

    DismissHandlerUnreached(int mode, Object dialogInterface) {
        this.mode = mode;
        this.dialogInterface = dialogInterface;
    }

    void onDismiss() {
        switch (this.mode) {
            case 2: {
                VideoExportDialog videoExportDialog = (VideoExportDialog) this.dialogInterface;
                // The cancelled flag makes the teardown run once. A repeated dismiss only reruns
                // themeState.
                if (!videoExportDialog.cancelled) {
                    videoExportDialog.cancelled = true;
                    videoExportDialog.stopPreview();
                    NotebookDialog notebookDialog = videoExportDialog.progressState;
                    if (notebookDialog != null) {
                        notebookDialog.dismiss();
                    }
                    Dialog dialog2 = videoExportDialog.ownedDialog;
                    if (dialog2 != null) {
                        dialog2.dismiss();
                    }
                    videoExportDialog.activity.getApplication().unregisterActivityLifecycleCallbacks(videoExportDialog.activityCallbacks);
                    BoundActionDispatcher videoStateUnsubscriber = videoExportDialog.stateUnsubscriber;
                    if (videoStateUnsubscriber != null) {
                        videoStateUnsubscriber.invoke();
                    }
                    videoExportDialog.stateUnsubscriber = null;
                    Job videoEntryJob = videoExportDialog.entryJob;
                    Job videoPageJob = videoExportDialog.pageJob;
                    if (videoEntryJob != null) {
                        videoEntryJob.cancel(null);
                    }
                    if (videoPageJob != null) {
                        videoPageJob.cancel(null);
                    }
                    kotlinx.coroutines.CoroutineScopeKt.cancel(videoExportDialog.scope, null);
                    // The player objects and the status job are captured before the fields are
                    // nulled. The dismiss task gets them while the dialog drops its references.
                    TimelineFrameRenderer timelineFrameRenderer = videoExportDialog.playerState;
                    MediaCache mediaCache = videoExportDialog.playback;
                    Job videoStatusJob = videoExportDialog.statusJob;
                    if (videoStatusJob != null) {
                        videoStatusJob.cancel(null);
                    }
                    videoExportDialog.playerState = null;
                    videoExportDialog.player = null;
                    videoExportDialog.playback = null;
                    // Launched after the dialog's scope is cancelled, in a fresh scope on the
                    // dialog's dispatcher.
                    kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(videoExportDialog.dispatcher), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new VideoExportDismissTask(videoEntryJob, videoPageJob, videoStatusJob, videoExportDialog, timelineFrameRenderer, mediaCache, null));
                }
                videoExportDialog.themeState.invoke();
                return;
            }
            // Any mode outside 0–7 treats the stored object as a ThemeSwitchBubbleController.
            default:
                ((ThemeSwitchBubbleController) this.dialogInterface).dismissDialog();
                return;
        }
    }
}
