/*
 * Function0 that either applies a tapped value to a YearPickerDialog and rebuilds its grid (mode
 * 0) or runs a Regex search from a start index (mode 1). The constructor used decides which.
 */
package app.notebook.ui;

import kotlin.text.Regex;

public final class PickerValueAction implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final Object source;
    public final int value;
    public final CharSequence input;

    public PickerValueAction(Regex regex, CharSequence sourceSequence, int startIndex) {
        this.mode = 1;
        this.source = regex;
        this.input = sourceSequence;
        this.value = startIndex;
    }

    public PickerValueAction(int value, YearPickerDialog state, String label) {
        this.mode = 0;
        this.source = state;
        this.value = value;
        this.input = label;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                YearPickerDialog state = (YearPickerDialog) this.source;
                String unit = (String) this.input;
                int picked = this.value;
                // In decade mode a tap picks a decade and leaves decade mode. Otherwise it picks a
                // year and aligns the decade to it: 2017 / 10 * 10 gives 2010, because integer
                // division drops the units.
                if (state.decadeMode) {
                    state.selectedDecade = picked;
                    state.decadeMode = false;
                } else {
                    state.selectedYear = picked;
                    state.selectedDecade = (picked / 10) * 10;
                }
                YearPickerDialog.rebuildGrid(state, unit);
                return kotlin.Unit.INSTANCE;
            }
            default:
                Regex regex = (Regex) this.source;
                CharSequence input = this.input;
                int startIndex = this.value;
                // The result of Regex.a for this input and start index is returned as-is instead
                // of Unit.
                return Regex.a(regex, input, startIndex);
        }
    }
}
