/*
 * Bridges a SeekBar in ReadingSettingsDialog to a Kotlin function that receives the new progress
 * as an Integer. A change from the user is still dropped while dialog.isUpdating is true. The
 * start and stop tracking callbacks do nothing.
 */
package app.notebook.ui;

import android.widget.SeekBar;

public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final ReadingSettingsDialog dialog;
    public final kotlin.jvm.functions.Function1 valueChangeHandler;

    public SeekBarChangeListener(ReadingSettingsDialog dialog, kotlin.jvm.functions.Function1 valueChangeHandler) {
        this.dialog = dialog;
        this.valueChangeHandler = valueChangeHandler;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // Only user drags are forwarded; programmatic updates are skipped.
        if (fromUser && !this.dialog.isUpdating) {
            Integer boxed = value;
            this.valueChangeHandler.invoke(boxed);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
