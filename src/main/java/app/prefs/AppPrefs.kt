package app.prefs

import android.content.Context
import app.common.util.AppContextProvider

/**
 * The account's logged-in flag, in the "china_user" preferences that ChinaUserAuthManager's
 * isUserLoggedIn reads.
 */
object AppPrefs {
    @JvmStatic
    fun setLoggedIn(loggedIn: Boolean) {
        AppContextProvider.context.getSharedPreferences("china_user", Context.MODE_PRIVATE)
            .edit().putBoolean("is_logged_in", loggedIn).apply()
    }
}
