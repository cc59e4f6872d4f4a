/*
 * Reacts to WorkManager status updates for a background export and reconciles the export object
 * kept in target once the work reaches a finished state. Each kind detaches itself on the first
 * finished update, so it handles at most one completion; null infos and unfinished states are
 * ignored. Kind 0 updates the exporter's LiveData status, while the other kinds drop the task from
 * a shared pending map and fail and cancel it if it can still run.
 */
package app.dialog2;

import androidx.lifecycle.LiveData;
import app.notebook.NotificationRegistry;
import app.notebook.PdfExportNotifier;
import app.notebook.ui.PdfExportTask;
import app.notebook.ui.VideoExportTask;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;


import java.util.Map;

/**
 * Watches one work item until it finishes. Kind 0 ends a PdfExporter, kind 1 an PdfExportTask,
 * and other kinds a VideoExportTask.
 */
public final class WorkObserver implements Observer {
    /**
     * Selects which target type and registry onChanged uses; target is cast to match, so a wrong
     * kind throws ClassCastException.
     */
    public final int kind;
    /**
     * The WorkInfo LiveData this observer is registered on, kept so it can remove itself.
     */
    public final LiveData liveData;
    public final Object target;

    public WorkObserver(LiveData liveData, Object obj, int i) {
        this.kind = i;
        this.liveData = liveData;
        this.target = obj;
    }

    @Override
    public final void onChanged(Object o) {
        switch (this.kind) {
            case 0:
                {
                    WorkInfo workInfo = (WorkInfo) o;
                    if (workInfo != null) {
                        WorkInfo.State state = workInfo.getState();
                        if (state != null && state.isFinished()) {
                            // Removing first means no later update reaches this branch again.
                            this.liveData.removeObserver(this);
                            PdfExporter exporter = (PdfExporter) this.target;
                            if (exporter.isActive()) {
                                ExportState exportState = (ExportState) exporter.statusLiveData.getValue();
                                // Work that finished while the status was still QUEUED is marked
                                // FAILED; any later active status goes through finish(true), which
                                // sets completed.
                                if ((exportState != null ? exportState.getStatus() : null) == PdfExporter.Status.QUEUED) {
                                    exporter.markFailed();
                                } else {
                                    exporter.finish(true);
                                }
                            }
                        }
                    }
                    return;
                }
            case 1:
                {
                    WorkInfo workInfo = (WorkInfo) o;
                    if (workInfo != null) {
                        WorkInfo.State state = workInfo.getState();
                        if (state != null && state.isFinished()) {
                            this.liveData.removeObserver(this);
                            // The map is keyed by the task's label here, but by task id in the
                            // video branch.
                            Map pendingWork = PdfExportNotifier.INSTANCE.getPendingTasks();
                            PdfExportTask task = (PdfExportTask) this.target;
                            // The pending entry is removed even when the task is no longer active,
                            // so no finished id stays in the map. Work that ended while the task
                            // could still run never ran it to the end: the task fails.
                            pendingWork.remove(task.getLabel());
                            if (task.isCancellable()) {
                                task.setFailed(true);
                                task.cancel();
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    WorkInfo workInfo = (WorkInfo) o;
                    if (workInfo != null) {
                        WorkInfo.State state = workInfo.getState();
                        if (state != null && state.isFinished()) {
                            this.liveData.removeObserver(this);
                            Map pendingWork = NotificationRegistry.pendingNotifications;
                            VideoExportTask task = (VideoExportTask) this.target;
                            // Same cleanup as the PDF branch, but against the video registry.
                            pendingWork.remove(task.getTaskId());
                            // Video tasks are checked with isActive, where the PDF branch uses
                            // isCancellable.
                            if (task.isActive()) {
                                task.setFailed(true);
                                task.cancel();
                            }
                        }
                    }
                    return;
                }
        }
    }
}
