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
                NotebookReadingOptions options = preferences.options;
                // Progress is zero-based and steps by 0.5, so 0 maps to 0.5 and 3 maps to 2.0.
                value++;
                dialog.preferences = NotebookReadingPreferences.copyWith(preferences, 0.0, NotebookReadingOptions.copyWith(options, false, value * 0.5, false, null, false, 29), null, false, 13);
                dialog.refreshViews();
                dialog.notifyChanged();
                return kotlin.Unit.INSTANCE;
            }
            default: {
                ReadingSettingsDialog dialog = this.dialog;
                // Progress indexes scaleSteps directly, so the seek bar's maximum must stay below
                // the list's size.
                dialog.preferences = NotebookReadingPreferences.copyWith(dialog.preferences, ((Number) NotebookReadingOptions.scaleSteps.get(value)).doubleValue(), null, null, false, 14);
                dialog.refreshViews();
                dialog.notifyChanged();
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
