/*
 * Tracks one PDF export job. Its state lives in a MutableLiveData that starts QUEUED with the
 * request's paper; markFailed posts FAILED, and isActive reads the current ExportState. export
 * runs PdfExportLambda on the main immediate dispatcher. finish sets the cancel flag and posts a
 * TaskRunnable to the main handler, and reportProgress throttles updates before posting a
 * ProgressTask.
 */
package app.dialog2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;
import kotlin.enums.EnumEntries;
import app.util.TaskRunnable;


import java.util.concurrent.CancellationException;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineDispatcher;

public final class PdfExporter {
    /**
     * Sticky once true: finish only ORs new values in.
     */
    public volatile boolean completed;
    /**
     * Set by finish; checkCancelled throws once it is true.
     */
    public volatile boolean cancelRequested;
    public Job job;
    public final Handler mainHandler;
    /**
     * Time of the last posted progress update, in elapsedRealtime milliseconds; starts at 0.
     */
    public long lastProgressTime;
    public final String taskId;
    public final ExportRequest owner;
    public final MutableLiveData statusLiveData;
    public static PdfExporter instance;

    public PdfExporter(ExportRequest exportRequest, String str) {
        this.owner = exportRequest;
        this.taskId = str;
        MutableLiveData liveData = new MutableLiveData(new ExportState(PdfExporter.Status.QUEUED, 0f, null, null, exportRequest.getPaper(), null));
        this.statusLiveData = liveData;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public final void finish(boolean z) {
        if (!isActive()) {
            return;
        }
        this.completed = this.completed || z;
        this.cancelRequested = true;
        this.mainHandler.post(new TaskRunnable(4, this));
    }

    public final void checkCancelled() {
        if (!this.cancelRequested) {
            Job handle = this.job;
            // Without a cancel request, only a job that exists and is no longer active counts as
            // cancelled; a null job passes.
            if (handle == null || handle.isActive()) {
                return;
            }
        }
        throw new CancellationException("pdf-export-cancelled");
    }

    public final Object export(Context context, kotlin.coroutines.Continuation<? super Unit> exportNotifyCoroutine) {
        CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        Object objH = kotlinx.coroutines.BuildersKt.withContext(kotlinx.coroutines.Dispatchers.getMain().getImmediate(), new PdfExportLambda(this, context, null), exportNotifyCoroutine);
        // Follows the coroutine convention: pass the suspension marker up, otherwise report Unit.
        return objH == CoroutineSingletons.COROUTINE_SUSPENDED ? objH : Unit.INSTANCE;
    }

    public final void markFailed() {
        if (isActive()) {
            // postValue applies on the main thread later, so isActive may still read the old state
            // right after this call.
            this.statusLiveData.postValue(new ExportState(PdfExporter.Status.FAILED, 0f, null, null, "", null));
        }
    }

    public final boolean isActive() {
        ExportState exportState = (ExportState) this.statusLiveData.getValue();
        return exportState != null && exportState.isActive();
    }

    public final void reportProgress(float f) {
        long jElapsedRealtime = SystemClock.elapsedRealtime();
        // throttle updates to one per 100 ms, except near completion
        if (jElapsedRealtime - this.lastProgressTime < 100 && f < 0.99f) {
            return;
        }
        this.lastProgressTime = jElapsedRealtime;
        this.mainHandler.post(new ProgressTask(this, f, 0));
    }

    public enum Status {
        QUEUED,
        RUNNING,
        CANCELLING,
        READY,
        FAILED,
        CANCELLED;

        private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return ENTRIES;
        }
    }
}
