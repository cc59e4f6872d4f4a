package events

import androidx.lifecycle.MutableLiveData

/**
 * Backup signals that other screens may observe. exportCompleted receives an [ExportEvent] once
 * per finished export (l_2.D posts it for a local export, with the time it stored as
 * LAST_MANUAL_EXPORT_TIME), so a screen that shows the last backup time, such as the home
 * screen's backup reminder, can refresh without re-reading the preferences.
 */
object BackupEvents {
    @JvmField
    val exportCompleted = MutableLiveData<ExportEvent>()
}
