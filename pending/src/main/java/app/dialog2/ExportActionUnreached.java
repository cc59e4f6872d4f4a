package app.dialog2;

import actions.ActionCallback;
import app.bridge2.MoodDataAccess;
import app.callbacks.CallbackDispatcher;
import kotlin.Unit;
import app.display.ImageFileUtils;
import com.lp.diary.time.lock.feature.backup.ExportActivity;
import java.io.File;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.Job;

// ExportAction: the invoke body of all three kinds (0 share, 1 open, 2 save the exported PDF), which
// no call site constructs (only the export-dialog role of MoodDataAccess, kind 2, built it: see
// app/bridge2/MoodDataAccessUnreached.kt), and which names actions.ActionCallback, a three-argument
// ExportFileCoroutine and MoodDataAccess.exportState/activity/saveJob, which exist nowhere.
// Moved verbatim; this file stays in pending.
final class ExportActionUnreached implements Function0 {
    final int kind;
    final MoodDataAccess dataAccess;

    ExportActionUnreached(MoodDataAccess moodDataAccess, int i) {
        this.kind = i;
        this.dataAccess = moodDataAccess;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                {
                    MoodDataAccess dataAccess = this.dataAccess;
                    ExportState state = (ExportState) dataAccess.exportState;
                    if (state != null) {
                        File exported = state.file;
                        if (exported != null) {
                            // A file that is not a regular file, such as a directory or a missing
                            // path, is ignored.
                            File file = !exported.isFile() ? null : exported;
                            if (file != null) {
                                ActionCallback callback = new ActionCallback(6, dataAccess);
                                CallbackDispatcher.shareFile(file, (ExportActivity) dataAccess.activity, callback, null, null, 24);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    MoodDataAccess dataAccess = this.dataAccess;
                    ExportState state = (ExportState) dataAccess.exportState;
                    if (state != null) {
                        File exported = state.file;
                        if (exported != null) {
                            if (!exported.isFile()) {
                                exported = null;
                            }
                            if (exported != null) {
                                ImageFileUtils.openFile((ExportActivity) dataAccess.activity, exported);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    MoodDataAccess dataAccess = this.dataAccess;
                    ExportState state = (ExportState) dataAccess.exportState;
                    if (state != null) {
                        File exported = state.file;
                        // This branch starts the save without the isFile check the other two use.
                        if (exported != null) {
                            Job job = (Job) dataAccess.saveJob;
                            // start a new job only when none is running
                            if (job == null || !job.isActive()) {
                                // The job is kept in saveJob so the check above can see it on the
                                // next call.
                                dataAccess.saveJob = kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope((ExportActivity) dataAccess.activity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ExportFileCoroutine(null, dataAccess, exported));
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
