/*
 * Function0 for the date dialog's two confirm paths. Kind 0 sends (null, null) to the callback,
 * and any other kind sends the start and end calendars' times in epoch milliseconds. Both paths
 * call the callback first and dismiss the dialog afterwards.
 */
package app.notebook.ui;

public final class DialogConfirmAction implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final int kind;
    public final kotlin.jvm.functions.Function2 callback;
    public final DatePickerDialog owner;

    public DialogConfirmAction(kotlin.jvm.functions.Function2 callback, DatePickerDialog owner, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.owner = owner;
    }

    @Override
    public final kotlin.Unit invoke() {
        switch (this.kind) {
            case 0:
                this.callback.invoke(null, null);
                this.owner.dismiss();
                return kotlin.Unit.INSTANCE;
            default:
                DatePickerDialog dialog = this.owner;
                Long start = Long.valueOf(dialog.startCalendar.getTimeInMillis());
                Long end = Long.valueOf(dialog.endCalendar.getTimeInMillis());
                this.callback.invoke(start, end);
                dialog.dismiss();
                return kotlin.Unit.INSTANCE;
        }
    }
}
