package app.media.preview;

import kotlinx.coroutines.CancellableContinuation;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import androidx.activity.ComponentDialog;

import com.lp.diary.time.lock.feature.live.LiveMotionRepairSheet;

/**
 * Callback that passes its continuation and dialog to handlePick. Mode 0 picks a video and every
 * other mode uses the still. It always returns Unit.INSTANCE.
 */
public final class PickMotionAction implements Function0 {
    public final int mode;
    public final CancellableContinuation continuation;
    public final ComponentDialog dialog;

    public PickMotionAction(CancellableContinuation continuation, ComponentDialog dialog, int mode) {
        this.mode = mode;
        this.continuation = continuation;
        this.dialog = dialog;
    }

    @Override
    public Object invoke() {
        switch (mode) {
            case 0:
                LiveRepairDialogs.handlePick(continuation, dialog, LiveMotionRepairSheet.Action.PICK_VIDEO);
                break;
            default:
                LiveRepairDialogs.handlePick(continuation, dialog, LiveMotionRepairSheet.Action.USE_STILL);
                break;
        }
        Unit unit = Unit.INSTANCE;
        return unit;
    }
}
