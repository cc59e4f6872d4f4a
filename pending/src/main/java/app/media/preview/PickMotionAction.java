package app.media.preview;

import app.continuation.PendingContinuation;
import app.coroutine.VoidResult;
import kotlin.jvm.functions.Function0;
import app.wrap.CacheStorageHelper;

import androidx.activity.ComponentDialog;

import com.lp.diary.time.lock.feature.live.LiveMotionRepairSheet;

/**
 * Callback that passes its continuation and dialog to handlePick. Mode 0 picks a video and every
 * other mode uses the still. It always returns VoidResult.INSTANCE.
 */
public final class PickMotionAction implements Function0 {
    public final int mode;
    public final PendingContinuation continuation;
    public final ComponentDialog dialog;

    public PickMotionAction(PendingContinuation continuation, ComponentDialog dialog, int mode) {
        this.mode = mode;
        this.continuation = continuation;
        this.dialog = dialog;
    }

    @Override
    public Object invoke() {
        switch (mode) {
            case 0:
                CacheStorageHelper.handlePick(continuation, dialog, LiveMotionRepairSheet.Action.PICK_VIDEO);
                break;
            default:
                CacheStorageHelper.handlePick(continuation, dialog, LiveMotionRepairSheet.Action.USE_STILL);
                break;
        }
        VoidResult unit = VoidResult.INSTANCE;
        return unit;
    }
}
