/*
 * Acts as a Kotlin no-argument function that runs a cancel reaction on a ChannelMediaSelection and
 * returns Unit. Kind 1 hides the selection's progress; kind 0 and every other value invoke its
 * onCancelled callback.
 */
package app.diary.sync;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.teltador.ChannelMediaSelection;
import app.teltador.TeltaDorProgress;

public final class ImportCancelAction implements Function0 {
    public final ChannelMediaSelection task;
    public final int kind;

    public ImportCancelAction(ChannelMediaSelection task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final Object invoke() {
        Unit u = Unit.INSTANCE;
        ChannelMediaSelection val = task;
        switch (kind) {
            case 0:
                val.getOnCancelled().invoke();
                return u;
            case 1:
                // Kind 1 accepts a missing selection or missing progress and then returns Unit
                // without doing anything.
                if (val != null) {
                    TeltaDorProgress progress = val.getProgress();
                    if (progress != null) {
                        progress.hide();
                    }
                }
                return u;
            default:
                val.getOnCancelled().invoke();
                return u;

        }

    }
}
