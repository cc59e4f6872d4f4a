/*
 * Function0 that switches a DatePickerDialog to single-date mode (kind 0) or range mode (other
 * kinds) and redraws it. Only the mode flag changes and both calendars keep their values.
 * DatePickerListener reads this flag to choose which calendar later edits go to.
 */
package app.notebook.ui;

public final class FlagToggleAction implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final int kind;
    public final DatePickerDialog owner;

    public FlagToggleAction(DatePickerDialog owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final kotlin.Unit invoke() {
        switch (this.kind) {
            case 0: {
                DatePickerDialog dialog = this.owner;
                dialog.rangeMode = false;
                dialog.updateDisplay();
                return kotlin.Unit.INSTANCE;
            }
            default:
                DatePickerDialog dialog2 = this.owner;
                dialog2.rangeMode = true;
                dialog2.updateDisplay();
                return kotlin.Unit.INSTANCE;
        }
    }
}
