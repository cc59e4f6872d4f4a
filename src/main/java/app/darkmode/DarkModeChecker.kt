package app.darkmode

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

/** The night mode a screen runs in, as AppCompatDelegate's MODE_NIGHT_* constants. */
object DarkModeChecker {
    /**
     * The activity's own night mode when it set one, else the app's default; -1 is
     * MODE_NIGHT_FOLLOW_SYSTEM.
     */
    @JvmStatic
    fun getNightMode(context: Context): Int {
        val local = (context as? AppCompatActivity)?.delegate?.localNightMode
        return if (local != null && local != AppCompatDelegate.MODE_NIGHT_UNSPECIFIED) local
        else AppCompatDelegate.getDefaultNightMode()
    }
}
