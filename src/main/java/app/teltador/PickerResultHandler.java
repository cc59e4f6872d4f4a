/*
 * Deletes the files captured in a picker result whenever invoked, using the controller's activity
 * as the context. Modes 0, 1 and all others run the same call and return Unit.
 */
package app.teltador;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.parcelable.PickerFiles;

import dev.mediapicker.kit.PickerResult;

public final class PickerResultHandler implements Function0 {
    public final int mode;
    public final TeltaDorController owner2;
    public final PickerResult result;

    public PickerResultHandler(TeltaDorController teltaDorController, PickerResult pickerResult, int mode) {
        this.mode = mode;
        this.owner2 = teltaDorController;
        this.result = pickerResult;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // The activity is read from the controller at invoke time, not captured at
                // construction.
                PickerFiles.INSTANCE.deleteCapturedFiles(this.owner2.activity, this.result);
                return Unit.INSTANCE;
            case 1:
                PickerFiles.INSTANCE.deleteCapturedFiles(this.owner2.activity, this.result);
                return Unit.INSTANCE;
            default:
                PickerFiles.INSTANCE.deleteCapturedFiles(this.owner2.activity, this.result);
                return Unit.INSTANCE;
        }
    }
}
