/*
 * Function0 behind the year picker's navigation controls, chosen by mode: 0 steps back, 1 toggles
 * between the year and decade views, 2 steps forward, and anything else jumps to the current year.
 * Each branch changes the YearPickerDialog's decade, page or mode fields and then calls
 * rebuildGrid with the label, so the grid is always rebuilt from the new state.
 */
package app.notebook.ui;

import java.util.Calendar;

public final class YearStepAction implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final YearPickerDialog state;
    public final String label;

    public YearStepAction(int mode, YearPickerDialog state, String label) {
        this.mode = mode;
        this.state = state;
        this.label = label;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                YearPickerDialog dialog = this.state;
                String unit = this.label;
                if (dialog.decadeMode) {
                    // In decade mode a step moves a whole 100-year page, otherwise one decade.
                    // Results below 0 are clamped to 0, so decade 0 minus 10 gives -10, which
                    // becomes 0.
                    int nextStart = dialog.decadePage - 100;
                    dialog.decadePage = nextStart >= 0 ? nextStart : 0;
                } else {
                    int n = dialog.selectedDecade;
                    int nextStart2 = n - 10;
                    dialog.selectedDecade = nextStart2 >= 0 ? nextStart2 : 0;
                }
                YearPickerDialog.rebuildGrid(dialog, unit);
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                YearPickerDialog dialog2 = this.state;
                String unit2 = this.label;
                dialog2.decadeMode = !dialog2.decadeMode;
                // Every toggle realigns the page to the century holding the selected decade, so
                // decade 2010 gives page 2000.
                dialog2.decadePage = (dialog2.selectedDecade / 100) * 100;
                YearPickerDialog.rebuildGrid(dialog2, unit2);
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                YearPickerDialog dialog3 = this.state;
                String unit3 = this.label;
                if (dialog3.decadeMode) {
                    int nextStart3 = dialog3.decadePage + 100;
                    // The upper clamps stop the last page at 9900 and the last decade at 9990,
                    // which keeps years within four digits; page 9900 plus 100 stays at 9900.
                    dialog3.decadePage = nextStart3 > 9900 ? 9900 : nextStart3;
                } else {
                    int n2 = dialog3.selectedDecade;
                    int nextStart4 = n2 + 10;
                    dialog3.selectedDecade = nextStart4 > 9990 ? 9990 : nextStart4;
                }
                YearPickerDialog.rebuildGrid(dialog3, unit3);
                return kotlin.Unit.INSTANCE;
            }
            default:
                YearPickerDialog dialog4 = this.state;
                String unit4 = this.label;
                // Calendar field 1 is YEAR, read in the default time zone. The decade is rounded
                // down from it (2024 gives 2020), and decade mode is left.
                int currentYear = Calendar.getInstance().get(1);
                dialog4.selectedYear = currentYear;
                dialog4.selectedDecade = (currentYear / 10) * 10;
                dialog4.decadeMode = false;
                YearPickerDialog.rebuildGrid(dialog4, unit4);
                return kotlin.Unit.INSTANCE;
        }
    }
}
