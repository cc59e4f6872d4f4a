package app.dialog2;

import app.ad.ViewModelObserver;
import app.notebook.NotebookVideoNotifications;
import app.notebook.PdfExportNotifier;
import app.notebook.ui.ExportTask2;
import app.notebook.ui.VideoExportTask;

import androidx.lifecycle.Observer;
import androidx.work.B_2;
import androidx.work.WorkInfo$State;


import java.util.Map;

/**
 * Watches one work item until it finishes. Kind 0 ends a PdfExporter, kind 1 a VideoExportTask,
 * and other kinds an ExportTask2.
 */
public final class WorkObserver implements Observer {
    public final int kind;
    public final ViewModelObserver liveData;
    public final Object target;

    public WorkObserver(ViewModelObserver viewModelObserver, Object obj, int i) {
        this.kind = i;
        this.liveData = viewModelObserver;
        this.target = obj;
    }

    @Override
    public final void onChanged(Object o) {
        switch (this.kind) {
            case 0:
                {
                    B_2 workInfo = (B_2) o;
                    // Null work info and unfinished states are ignored, and the observer stays
                    // registered.
                    if (workInfo != null) {
                        WorkInfo$State state = workInfo.b;
                        if (state != null && state.isFinished()) {
                            // Unregisters first, so later emissions cannot finish the target
                            // again.
                            this.liveData.removeObserver(this);
                            PdfExporter exporter = (PdfExporter) this.target;
                            if (exporter.isActive()) {
                                ExportState exportState = (ExportState) exporter.statusLiveData.d();
                                // If the work finished while the status still reads QUEUED, the
                                // export is marked failed. Otherwise it finishes as completed.
                                if ((exportState != null ? exportState.status : null) == PdfExporter.Status.QUEUED) {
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
                    B_2 workInfo = (B_2) o;
                    if (workInfo != null) {
                        WorkInfo$State state = workInfo.b;
                        if (state != null && state.isFinished()) {
                            this.liveData.removeObserver(this);
                            Map pendingWork = NotebookVideoNotifications.pendingWork;
                            VideoExportTask task = (VideoExportTask) this.target;
                            // The pending entry is removed even when the task is no longer active,
                            // so no finished id stays in the map.
                            pendingWork.remove(task.workId);
                            if (task.isActive()) {
                                task.completed = true;
                                task.finish();
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    B_2 workInfo = (B_2) o;
                    if (workInfo != null) {
                        WorkInfo$State state = workInfo.b;
                        if (state != null && state.isFinished()) {
                            this.liveData.removeObserver(this);
                            Map pendingWork = PdfExportNotifier.pendingWork;
                            ExportTask2 task = (ExportTask2) this.target;
                            // Same cleanup as the video branch, but against the PDF notifier's
                            // map.
                            pendingWork.remove(task.workId);
                            if (task.isActive()) {
                                task.completed = true;
                                task.finish();
                            }
                        }
                    }
                    return;
                }
        }
    }
}
