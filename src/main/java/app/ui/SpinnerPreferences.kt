package app.ui

import android.content.Context
import android.content.SharedPreferences

/** Where spinners that have a preference name keep their selected index. */
object SpinnerPreferences {
    private const val NAME = "com.skydoves.powerspinner"

    lateinit var sharedPreferenceManager: SharedPreferences
        private set

    @JvmStatic
    fun initialize(context: Context) {
        if (!::sharedPreferenceManager.isInitialized) {
            sharedPreferenceManager = context.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        }
    }
}
