package app.display

import androidx.lifecycle.MutableLiveData
import java.util.Calendar

/**
 * The first day of the week shown by the calendars (a Calendar day constant). LockTimeApplication
 * sets it at start from the FIRST_DAY_OF_WEEK preference, or from the SIM country on the first run;
 * the setting screen changes it and then posts true to dayOfWeekChanged.
 */
object AppState {
    @JvmField
    var firstDayOfWeek: Int = Calendar.SUNDAY

    @JvmField
    val dayOfWeekChanged = MutableLiveData<Boolean>()
}
