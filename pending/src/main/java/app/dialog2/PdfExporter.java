package app.dialog2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.O_2;

import app.coroutine.Unit;
import app.util.TaskRunnable;

import com.lp.diary.time.lock.feature.export.PDFExportTask$Status;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import async.CoroutineLauncher;
import async.Dispatchers;
import async.Handle;
import dispatch.AppDispatchers;
import scheduler.CoroutineDispatcher;

/**
 * Tracks one PDF export. Its status lives in statusLiveData and starts as QUEUED.
 */
public final class PdfExporter {
    /**
     * Both flags are volatile so threads calling checkCancelled see writes made by finish.
     */
    public volatile boolean completed;
    public volatile boolean cancelRequested;
    public Handle job;
    public final Handler mainHandler;
    public long lastProgressTime;
    public final String taskId;
    public final ExportRequest owner;
    public final O_2 statusLiveData;
    public static PdfExporter instance;

    public PdfExporter(ExportRequest exportRequest, String str) {
        this.owner = exportRequest;
        this.taskId = str;
        O_2 liveData = new O_2(new ExportState(PDFExportTask$Status.QUEUED, exportRequest.paper, 46));
        this.statusLiveData = liveData;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public final void finish(boolean z) {
        // Once the status is no longer active, repeat calls do nothing.
        if (!isActive()) {
            return;
        }
        // completed only moves from false to true, so a later finish(false) keeps an earlier
        // success.
        this.completed = this.completed || z;
        // After any finish, checkCancelled throws on every call.
        this.cancelRequested = true;
        this.mainHandler.post(new TaskRunnable(4, this));
    }

    public final void checkCancelled() {
        if (!this.cancelRequested) {
            Handle handle = this.job;
            // With no job set, only cancelRequested cancels. A job that is no longer active also
            // cancels.
            if (handle == null || handle.isActive()) {
                return;
            }
        }
        throw new CancellationException("pdf-export-cancelled");
    }

    public final Object export(Context context, ExportNotifyCoroutine exportNotifyCoroutine) {
        CoroutineDispatcher defaultDispatcher = Dispatchers.defaultDispatcher;
        Object objH = CoroutineLauncher.withContext(AppDispatchers.main.immediate, new PdfExportLambda(this, context, null), exportNotifyCoroutine);
        // Returns the suspension marker when withContext suspends; otherwise returns Unit.
        return objH == CoroutineSingletons.COROUTINE_SUSPENDED ? objH : Unit.INSTANCE;
    }

    public final void markFailed() {
        if (isActive()) {
            this.statusLiveData.l(new ExportState(PDFExportTask$Status.FAILED, null, 62));
        }
    }

    public final boolean isActive() {
        ExportState exportState = (ExportState) this.statusLiveData.d();
        return exportState != null && exportState.isActive();
    }

    public final void reportProgress(float f) {
        long jElapsedRealtime = SystemClock.elapsedRealtime();
        // throttle updates to one per 100 ms, except near completion
        if (jElapsedRealtime - this.lastProgressTime < 100 && f < 0.99f) {
            return;
        }
        // Example: calls at 0, 50 and 120 ms post at 0 and 120. Values of 0.99 and above always
        // post.
        this.lastProgressTime = jElapsedRealtime;
        this.mainHandler.post(new ProgressTask(this, f, 0));
    }
}
