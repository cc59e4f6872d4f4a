/*
 * Formats number-picker values by passing them to one of three DateTimeConfig methods, chosen by
 * formatType, which is fixed when the formatter is constructed.
 */
package app.picker;

import com.loper7.date_time_picker.DateTimeConfig;
import com.loper7.date_time_picker.number_picker.NumberPicker;

public final class PickerFormatter implements NumberPicker.Formatter {
    public PickerFormatter(int formatTy) {
        this.formatType = formatTy;
    }

    public final int formatType;

    @Override
    public final String format(int value) {
        switch (this.formatType) {
            case 0:
                return DateTimeConfig.a(value);
            case 1:
                return DateTimeConfig.c(value);
            // Every formatType other than 0 or 1, including negative values, takes this branch.
            default:
                return DateTimeConfig.b(value);
        }
    }
}
