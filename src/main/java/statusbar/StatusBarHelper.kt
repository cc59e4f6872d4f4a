package statusbar

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Draws the page under a transparent status bar: the given view is padded by the status bar's
 * height, and the bar's icons are dark when [lightBackground] is true.
 */
object StatusBarHelper {
    @JvmStatic
    fun setStatusBar(activity: Activity, contentView: View, lightBackground: Boolean) {
        val window = activity.window
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = lightBackground
        val baseTop = contentView.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(contentView) { v, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            v.setPadding(v.paddingLeft, baseTop + top, v.paddingRight, v.paddingBottom)
            insets
        }
        ViewCompat.requestApplyInsets(contentView)
    }

    @JvmStatic
    fun setup(activity: Activity, contentView: View, lightBackground: Boolean) =
        setStatusBar(activity, contentView, lightBackground)
}
