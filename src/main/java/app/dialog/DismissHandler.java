/*
 * Tears down one kind of owner when a dialog closes. The constructor stores a mode and an untyped
 * target, and onDismiss casts the target to the type that mode expects, then releases its dialogs,
 * callbacks, observers and coroutine jobs. The DialogInterface passed to onDismiss is ignored;
 * only the stored target is used. Mode and target must match, because a mismatch fails with
 * ClassCastException at the cast, and a mode outside 0 to 7 throws IllegalStateException.
 */
package app.dialog;

import app.callbacks.BoundActionDispatcher;
import app.notebook.ui.MediaCache;
import app.notebook.ui.NotebookDialog;
import app.notebook.ui.NotebookPdfExportDialog;
import app.notebook.ui.PageRenderer;
import app.notebook.ui.TimelineFrameRenderer;
import app.notebook.ui.ExportViewModel;

import android.app.Dialog;
import android.content.DialogInterface;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.Job;

import kotlin.jvm.functions.Function0;

import com.lp.diary.time.lock.feature.editor.style.LocationPickerPanel;
import com.lp.diary.time.lock.feature.editor.style.StylePanel;
import com.lp.diary.time.lock.feature.location.LocationSyncViewModel;
import com.lp.diary.time.lock.feature.notebook.NotebookActivity;
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int mode;
    /**
     * Target for the chosen mode; despite the name it need not be a dialog and may be an activity,
     * a panel or a Function0.
     */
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
                NotebookPdfExportDialog notebookPdfExportDialog = (NotebookPdfExportDialog) this.dialogInterface;
                // Each owned dialog is dismissed only if present and its field is then cleared, so
                // a repeated dismiss finds nothing left to close.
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
                // Removal works by instance, so this must be the same callbacks object that was
                // registered on the application.
                notebookPdfExportDialog.activity.getApplication().unregisterActivityLifecycleCallbacks(notebookPdfExportDialog.activityCallbacks);
                BoundActionDispatcher stateUnsubscriber = notebookPdfExportDialog.stateUnsubscriber;
                if (stateUnsubscriber != null) {
                    stateUnsubscriber.invoke();
                }
                notebookPdfExportDialog.stateUnsubscriber = null;
                // Job.cancel has no effect on a finished or already cancelled job, so these jobs
                // are cancelled without checking their state and are left in their fields.
                Job entryJob = notebookPdfExportDialog.entryJob;
                if (entryJob != null) {
                    entryJob.cancel(null);
                }
                Job pageJob = notebookPdfExportDialog.pageJob;
                if (pageJob != null) {
                    pageJob.cancel(null);
                }
                Job statusJob = notebookPdfExportDialog.statusJob;
                if (statusJob != null) {
                    statusJob.cancel(null);
                }
                PageRenderer pagePlan = notebookPdfExportDialog.pagePlan;
                // pageJob is read again after it was cancelled, so the task below receives a
                // cancelled job along with the plan captured before the field is cleared.
                Job lastPageJob = notebookPdfExportDialog.pageJob;
                if (pagePlan != null) {
                    // The task runs in a new scope on Dispatchers.Default with its own Job, so
                    // cancelling the dialog's scope afterwards does not stop it.
                    kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getDefault()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new PdfExportDismissTask(lastPageJob, pagePlan));
                }
                notebookPdfExportDialog.pagePlan = null;
                notebookPdfExportDialog.setStateImage(null);
                notebookPdfExportDialog.setPreviewBitmap(null);
                kotlinx.coroutines.CoroutineScopeKt.cancel(notebookPdfExportDialog.scope, null);
                notebookPdfExportDialog.themeState.invoke();
                return;
            }
            case 2: {
                // Kind 2 is built by ExportViewModel, the notebook video export dialog (the
                // VideoExportDialog teardown first written here is in DismissHandlerUnreached.java).
                ExportViewModel exportDialog = (ExportViewModel) this.dialogInterface;
                exportDialog.stopPreview();
                Dialog fullscreenDialog = exportDialog.getFullscreenDialog();
                if (fullscreenDialog != null) {
                    fullscreenDialog.dismiss();
                }
                exportDialog.setFullscreenDialog(null);
                exportDialog.getActivity().getApplication().unregisterActivityLifecycleCallbacks(exportDialog.getLifecycleCallbacks());
                // Detaches the dialog from the export task it follows; the task itself goes on.
                Function0 previewSource = exportDialog.getPreviewSource();
                if (previewSource != null) {
                    previewSource.invoke();
                }
                exportDialog.setPreviewSource(null);
                // The three jobs are read into locals before they are cancelled, so the same
                // references reach releasePreview and the dismiss task.
                Job prepareJob = exportDialog.getPrepareJob();
                Job exportJob = exportDialog.getExportJob();
                Job coverJob = exportDialog.getCoverJob();
                if (prepareJob != null) {
                    prepareJob.cancel(null);
                }
                if (exportJob != null) {
                    exportJob.cancel(null);
                }
                if (coverJob != null) {
                    coverJob.cancel(null);
                }
                kotlinx.coroutines.CoroutineScopeKt.cancel(exportDialog.getScope(), null);
                // releasePreview closes the preview host and frame renderer on the dialog's
                // dispatcher; the media cache is captured before the fields are nulled.
                exportDialog.releasePreview(prepareJob, exportJob);
                MediaCache mediaCache = exportDialog.getPreviewSession();
                exportDialog.setPlayer(null);
                exportDialog.setPreviewSession(null);
                // As in mode 1, a new scope, here on the dialog's own dispatcher, keeps this task
                // running even though the dialog's scope was cancelled above.
                kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(exportDialog.getDispatcher()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new VideoExportDismissTask(prepareJob, exportJob, coverJob, exportDialog, null, mediaCache));
                return;
            }
            case 3: {
                NotebookActivity notebookActivity = (NotebookActivity) this.dialogInterface;
                // An activity with no screen set is finished when its dialog closes; one that has
                // a screen stays open.
                if (notebookActivity.getScreen() == null) {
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
                // Cancelling the panel's scope also cancels every coroutine launched in it.
                kotlinx.coroutines.CoroutineScopeKt.cancel(((StylePanel) this.dialogInterface).getCoroutineScope(), null);
                return;
            case 7: {
                LocationPickerPanel locationPickerPanel = (LocationPickerPanel) this.dialogInterface;
                locationPickerPanel.hideKeyboard();
                locationPickerPanel.cancelLocating();
                Job loadJob = locationPickerPanel.getLoadJob();
                if (loadJob != null) {
                    loadJob.cancel(null);
                }
                // removeObserver detaches only the given instance, so each getter here must return
                // the same observer that was added to that LiveData or lifecycle.
                LocationSyncViewModel locationViewModel = locationPickerPanel.locationViewModel.getScopedLauncher();
                locationViewModel.getPermissionGranted().removeObserver(locationPickerPanel.getLocationObserver());
                locationViewModel.isAddressLoading().removeObserver(locationPickerPanel.getStatusObserver());
                locationViewModel.getLocationResult().removeObserver(locationPickerPanel.getErrorObserver());
                locationPickerPanel.activity.getLifecycle().removeObserver(locationPickerPanel.getLifecycleObserver());
                return;
            }
            // No call site builds a kind outside 1, 2, 5 and 7 (see DismissHandlerUnreached.java).
            default:
                // Any other mode fails with the mode number in the message instead of passing
                // silently.
                throw new IllegalStateException("mode " + this.mode + ": unreached, see DismissHandlerUnreached.java");
        }
    }
}
