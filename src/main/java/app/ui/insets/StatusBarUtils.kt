package app.ui.insets

import android.app.Activity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Reports the system bars' heights of a screen that draws behind them: each time the window
 * insets change, [onInsets] gets the status bar's top and the navigation bar's bottom inset, in px.
 */
object StatusBarUtils {
    @JvmStatic
    fun bindStatusBar(activity: Activity, onInsets: (Int, Int) -> Any?) {
        val decor = activity.window.decorView
        ViewCompat.setOnApplyWindowInsetsListener(decor) { view, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            onInsets(top, bottom)
            ViewCompat.onApplyWindowInsets(view, insets)
        }
        ViewCompat.requestApplyInsets(decor)
    }
}
