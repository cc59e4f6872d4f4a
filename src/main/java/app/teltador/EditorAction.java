/*
 * Holds one deferred step of a TeltaDorProgress controller, chosen by kind when invoked. Kind 5
 * starts the flow: it marks the controller shown, records startedAt, adds the controller as a
 * lifecycle observer and posts a kind 2 action. Kind 2 launches ProgressShowJob in the activity's
 * lifecycle scope. The default branch builds, binds and shows an ImportProgressDialog and stores
 * it. Kinds 0 to 4 other than 2 hide, dismiss the stored dialog, dismiss the controller, and
 * remove the observer.
 */
package app.teltador;

import android.app.Dialog;
import android.os.SystemClock;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.LifecycleRegistry;

import kotlin.Unit;
import app.util6.ErrorReporter;
import kotlinx.coroutines.Job;
import kotlin.jvm.functions.Function0;

/**
 * Runs one step of the TeltaDorProgress show and dismiss flow; kind picks the step, and every
 * branch returns Unit.INSTANCE.
 */
public final class EditorAction implements Function0 {
    public final TeltaDorProgress controller;
    public final int kind;

    public EditorAction(TeltaDorProgress controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.controller.hide();
                return Unit.INSTANCE;
            case 1:
                TeltaDorProgress teltaDorProgress = this.controller;
                Dialog dialog = teltaDorProgress.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                return Unit.INSTANCE;
            case 2:
                TeltaDorProgress teltaDorProgress2 = this.controller;
                // Launches only while the controller is shown and not scheduled, has no dialog,
                // and its lifecycle is at least STARTED; that lifecycle must be a
                // LifecycleRegistry or the cast throws.
                if (teltaDorProgress2.shown && !teltaDorProgress2.scheduled && teltaDorProgress2.dialog == null && ((LifecycleRegistry) teltaDorProgress2.activity.getLifecycle()).getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    Job cancellableJob = teltaDorProgress2.job;
                    if (cancellableJob != null) {
                        // Cancels the earlier launch before job is replaced by the new one.
                        cancellableJob.cancel(null);
                    }
                    teltaDorProgress2.job = kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(teltaDorProgress2.activity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ProgressShowJob(teltaDorProgress2, null));
                }
                return Unit.INSTANCE;
            case 3:
                this.controller.dismiss();
                return Unit.INSTANCE;
            case 4:
                TeltaDorProgress teltaDorProgress3 = this.controller;
                teltaDorProgress3.activity.getLifecycle().removeObserver(teltaDorProgress3);
                return Unit.INSTANCE;
            case 5:
                TeltaDorProgress teltaDorProgress4 = this.controller;
                teltaDorProgress4.shown = true;
                // uptimeMillis does not advance during deep sleep.
                teltaDorProgress4.startedAt = SystemClock.uptimeMillis();
                teltaDorProgress4.activity.getLifecycle().addObserver(teltaDorProgress4);
                ErrorReporter.post("progress.schedule", new EditorAction(teltaDorProgress4, 2));
                return Unit.INSTANCE;
            default:
                TeltaDorProgress teltaDorProgress5 = this.controller;
                ImportProgressDialog importProgressDialog = new ImportProgressDialog(teltaDorProgress5.activity, teltaDorProgress5.dialogOptions);
                importProgressDialog.bind(teltaDorProgress5.label, teltaDorProgress5.detail);
                importProgressDialog.show();
                // Stored after show, so kind 1 and the kind 2 guard see it.
                teltaDorProgress5.dialog = importProgressDialog;
                return Unit.INSTANCE;
        }
    }
}
