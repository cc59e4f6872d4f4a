package app.dialog;

import app.callbacks.ActionDispatcher2;
import app.notebook.ui.MediaCache;
import app.notebook.ui.NotebookDialog;
import app.notebook.ui.NotebookPdfExportDialog;
import app.notebook.ui.PageRenderer;
import app.notebook.ui.PdfExportDismissTask;
import app.notebook.ui.TimelineFrameRenderer;
import app.notebook.ui.VideoExportDialog;
import app.notebook.ui.VideoExportDismissTask;

import android.app.Dialog;
import android.content.DialogInterface;

import kotlinx.coroutines.Job;
import async.DispatcherProvider;
import kotlinx.coroutines.Job;

import bubble.ThemeSwitchBubbleController;

import kotlin.jvm.functions.Function0;

import com.lp.diary.time.lock.feature.editor.style.LocationPickerPanel;
import com.lp.diary.time.lock.feature.editor.style.StylePanel;
import com.lp.diary.time.lock.feature.location.LocationSyncViewModel;
import com.lp.diary.time.lock.feature.notebook.NotebookActivity;
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity;

import session.EditorSession;

/**
 * One dismiss listener shared by several owners. mode picks the branch and fixes the runtime type
 * of dialogInterface; a mismatched pair throws ClassCastException on dismiss.
 */
public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int mode;
    public final Object dialogInterface;

    public DismissHandler(int i, Object obj) {
        this.mode = i;
        this.dialogInterface = obj;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                // ActionDialog 关闭时无需额外处理
                return;
            case 1: {
                // Nested dialogs are dismissed before their fields are nulled, so a later dismiss
                // finds null and skips them.
                NotebookPdfExportDialog notebookPdfExportDialog = (NotebookPdfExportDialog) this.dialogInterface;
                NotebookDialog progressDialog = notebookPdfExportDialog.progressDialog;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                notebookPdfExportDialog.progressDialog = null;
                Dialog dialog = notebookPdfExportDialog.ownedDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                notebookPdfExportDialog.ownedDialog = null;
                notebookPdfExportDialog.activity.getApplication().unregisterActivityLifecycleCallbacks(notebookPdfExportDialog.activityCallbacks);
                ActionDispatcher2 stateUnsubscriber = notebookPdfExportDialog.stateUnsubscriber;
                if (stateUnsubscriber != null) {
                    stateUnsubscriber.invoke();
                }
                notebookPdfExportDialog.stateUnsubscriber = null;
                Job entryJob = notebookPdfExportDialog.entryJob;
                if (entryJob != null) {
                    entryJob.cancel(null);
                }
                // pageJob is cancelled here but still read below. The cleanup task receives this
                // same cancelled job together with the page plan.
                Job pageJob = notebookPdfExportDialog.pageJob;
                if (pageJob != null) {
                    pageJob.cancel(null);
                }
                Job statusJob = notebookPdfExportDialog.statusJob;
                if (statusJob != null) {
                    statusJob.cancel(null);
                }
                PageRenderer pagePlan = notebookPdfExportDialog.pagePlan;
                Job lastPageJob = notebookPdfExportDialog.pageJob;
                if (pagePlan != null) {
                    // Cleanup runs in a scope created from the background dispatcher, separate
                    // from the dialog's own scope. Cancelling that scope below therefore does not
                    // cancel this task.
                    kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(DispatcherProvider.background), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new PdfExportDismissTask(lastPageJob, pagePlan, null));
                }
                notebookPdfExportDialog.pagePlan = null;
                // The preview image is cleared before the bitmap reference is dropped.
                notebookPdfExportDialog.previewPanel.getStateImage().setImageDrawable(null);
                notebookPdfExportDialog.setPreviewBitmap(null);
                kotlinx.coroutines.CoroutineScopeKt.cancel(notebookPdfExportDialog.scope, null);
                notebookPdfExportDialog.themeState.invoke();
                return;
            }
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
                    ActionDispatcher2 videoStateUnsubscriber = videoExportDialog.stateUnsubscriber;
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
            case 3: {
                NotebookActivity notebookActivity = (NotebookActivity) this.dialogInterface;
                // The activity finishes only when no screen was set.
                if (notebookActivity.screen == null) {
                    notebookActivity.finish();
                }
                return;
            }
            case 4:
                ((Function0) this.dialogInterface).invoke();
                return;
            case 5:
                ((NotebookQuickAddActivity) this.dialogInterface).onRefresh = null;
                return;
            case 6:
                kotlinx.coroutines.CoroutineScopeKt.cancel(((StylePanel) this.dialogInterface).coroutineScope, null);
                return;
            case 7: {
                LocationPickerPanel locationPickerPanel = (LocationPickerPanel) this.dialogInterface;
                // The panel is reset and updates stop before the load job is cancelled and the
                // observers are handed over.
                locationPickerPanel.resetState();
                locationPickerPanel.stopUpdates();
                Job loadJob = locationPickerPanel.loadJob;
                if (loadJob != null) {
                    loadJob.cancel(null);
                }
                EditorSession editorSession = locationPickerPanel.editorSession;
                editorSession.locationViewModel.locationState.j(locationPickerPanel.locationObserver);
                LocationSyncViewModel locationViewModel = editorSession.locationViewModel;
                locationViewModel.addressState.j(locationPickerPanel.addressObserver);
                locationViewModel.placesState.j(locationPickerPanel.placesObserver);
                locationPickerPanel.activity.getLifecycle().b(locationPickerPanel.lifecycleObserver);
                return;
            }
            // Any mode outside 0–7 treats the stored object as a ThemeSwitchBubbleController.
            default:
                ((ThemeSwitchBubbleController) this.dialogInterface).dismissDialog();
                return;
        }
    }
}
