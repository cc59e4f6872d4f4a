/*
 * NumberPicker listener that writes a changed day, month or year into the date being edited in a
 * DatePickerDialog, then refreshes the display. Range mode edits the end date and single mode
 * edits the start date. In both modes it keeps the end from falling before the start.
 */
package app.notebook.ui;

import android.widget.NumberPicker;

import java.util.Calendar;

public final class DatePickerListener implements NumberPicker.OnValueChangeListener {
    public final DatePickerDialog owner;
    public final String unit;

    public DatePickerListener(DatePickerDialog owner, String unit) {
        this.owner = owner;
        this.unit = unit;
    }

    @Override
    public final void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        DatePickerDialog dialog = this.owner;
        // Returns at once while the dialog's updating flag is set, so value changes made during
        // that time are not written back.
        if (dialog.updating) {
            return;
        }
        Calendar cal2 = dialog.rangeMode ? dialog.endCalendar : dialog.startCalendar;
        int day = cal2.get(5);
        String u = this.unit;
        if (u.equals("day")) {
            cal2.set(5, newVal);
        } else {
            // The day is set to 1 before the month or year changes so the date can't roll over. It
            // is then restored, capped at the new month's length, so 31 January moved to February
            // becomes 28 or 29 February.
            cal2.set(5, 1);
            int field = u.equals("year") ? 1 : 2;
            if (u.equals("month")) {
                // The month picker is 1-based, while Calendar.MONTH is 0-based.
                newVal--;
            }
            cal2.set(field, newVal);
            int dim = cal2.getActualMaximum(5);
            cal2.set(5, Math.min(day, dim));
        }
        if (dialog.rangeMode && cal2.before(dialog.startCalendar)) {
            dialog.endCalendar.setTimeInMillis(dialog.startCalendar.getTimeInMillis());
        }
        // Outside range mode, the end is pulled up to the start when the start moves past it.
        if (!dialog.rangeMode && dialog.endCalendar.before(dialog.startCalendar)) {
            dialog.endCalendar.setTimeInMillis(dialog.startCalendar.getTimeInMillis());
        }
        dialog.updateDisplay();
    }
}
