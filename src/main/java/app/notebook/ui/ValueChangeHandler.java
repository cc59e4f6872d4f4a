/*
 * Applies a settings change from ReadingSettingsDialog. Each call replaces dialog.preferences with
 * an edited copy, then refreshes the dialog's views and calls notifyChanged, in that order. Kind 0
 * sets the second argument of the reading options' copy from the integer. Any other kind sets the
 * slot that getFontScale reads from an entry of the speed options.
 */
package app.notebook.ui;

import notebook.NotebookReadingOptions;
import notebook.NotebookReadingPreferences;

public final class ValueChangeHandler implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final ReadingSettingsDialog dialog;

    public ValueChangeHandler(ReadingSettingsDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        int value = (Integer) obj;
        switch (kind) {
            case 0: {
                ReadingSettingsDialog dialog = this.dialog;
                NotebookReadingPreferences preferences = dialog.preferences;
                NotebookReadingOptions options = preferences.getReading();
                // The value is offset by one and then halved, so 0 becomes 0.5 and 3 becomes 2.0;
                // no non-negative input gives less than 0.5.
                value++;
                dialog.preferences = preferences.copy(preferences.getFontScale(), options.copy(options.getAutoTurnPages(), value * 0.5, options.getWaitForMedia(), options.getAutoplayMedia(), options.getMuteMedia()), preferences.getVideoExport(), preferences.getResumeLastPosition());
                dialog.refreshViews();
                dialog.notifyChanged();
                return kotlin.Unit.INSTANCE;
            }
            default: {
                ReadingSettingsDialog dialog = this.dialog;
                // value is used as an index into getSpeedOptions, and that entry's double replaces
                // the value in the slot getFontScale reads.
                dialog.preferences = dialog.preferences.copy(((Number) NotebookReadingOptions.Companion.getSpeedOptions().get(value)).doubleValue(), dialog.preferences.getReading(), dialog.preferences.getVideoExport(), dialog.preferences.getResumeLastPosition());
                dialog.refreshViews();
                dialog.notifyChanged();
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
