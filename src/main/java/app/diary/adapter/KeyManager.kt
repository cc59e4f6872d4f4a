package app.diary.adapter

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Names the entries of a preferences store whose set-valued entries hold day strings (the
 * LambdaDispatcher kind 3 clean-up keeps only today's value in each): [formatDay] gives the string
 * of a day in local time, [countKey] the entry holding how many sets were kept.
 */
class KeyManager {
    fun formatDay(millis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(millis))

    companion object {
        @JvmField
        val countKey: Preferences.Key<Long> = longPreferencesKey("kept_day_set_count")
    }
}
