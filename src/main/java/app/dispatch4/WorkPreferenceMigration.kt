package app.dispatch4

import android.content.Context
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.work.impl.utils.PreferenceUtils

/**
 * Version 9 to 10 of WorkManager's database, through work-runtime's public parts (its own
 * WorkMigration9To10 is internal): creates the Preference table, moves the legacy preferences into
 * it, then the two legacy id counters from the "androidx.work.util.id" preferences file.
 */
class WorkPreferenceMigration(private val context: Context) : Migration(9, 10) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(PreferenceUtils.CREATE_PREFERENCE)
        PreferenceUtils.migrateLegacyPreferences(context, db)
        val prefs = context.getSharedPreferences("androidx.work.util.id", Context.MODE_PRIVATE)
        // Nothing to move when neither counter was ever stored.
        if (prefs.contains(NEXT_JOB_SCHEDULER_ID) || prefs.contains(NEXT_ALARM_MANAGER_ID)) {
            val jobSchedulerId = prefs.getInt(NEXT_JOB_SCHEDULER_ID, 0)
            val alarmManagerId = prefs.getInt(NEXT_ALARM_MANAGER_ID, 0)
            db.beginTransaction()
            try {
                db.execSQL(PreferenceUtils.INSERT_PREFERENCE, arrayOf<Any>(NEXT_JOB_SCHEDULER_ID, jobSchedulerId))
                db.execSQL(PreferenceUtils.INSERT_PREFERENCE, arrayOf<Any>(NEXT_ALARM_MANAGER_ID, alarmManagerId))
                prefs.edit().clear().apply()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
    }

    private companion object {
        const val NEXT_JOB_SCHEDULER_ID = "next_job_scheduler_id"
        const val NEXT_ALARM_MANAGER_ID = "next_alarm_manager_id"
    }
}
