package sdk

import android.content.Context

/**
 * Keeps the payment SDK's statistics records in the app's preferences, one record per code.
 * Nothing is sent anywhere.
 */
object StatisticsStore {
    private const val PREFS = "sdk_statistic_records"

    /** Stores an already formatted [record] under [code]; null records are not stored. */
    @JvmStatic
    fun saveStatistic(context: Context, record: String?, code: String?) {
        if (record == null) return
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(code ?: "", record).apply()
    }

    /** Formats [statistics] for [key] and stores it under [code]. */
    @JvmStatic
    fun writeStatistic(context: Context, statistics: StatisticsRecord, key: String?, code: String?) {
        saveStatistic(context, statistics.parseOrderQuery(key), code)
    }
}
