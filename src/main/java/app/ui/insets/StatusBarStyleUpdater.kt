/*
 * Applies a ScreenInfo's status-bar and navigation-bar appearance to its activity. update chooses
 * dark or light status-bar text, through the window insets controller on SDK 35+ and longan's
 * isLightStatusBar below that. Then, when a colour supplier is given, it paints the navigation bar
 * and matches the icon contrast to that colour.
 */
package app.ui.insets

import androidx.core.view.WindowInsetsControllerCompat
import android.os.Build
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dylanc.longan.isLightStatusBar
import androidx.core.graphics.ColorUtils
import logging.LogUtils
import app.theme.ThemeManager
import app.theme.ThemeColors
import viewcompat.WindowInsetsControllerHelper

class StatusBarStyleUpdater(
    private val screenInfo: ScreenInfo,
    private val activity: AppCompatActivity
) {
    fun update() {
        // An explicit isLightBgStatusBar wins; otherwise dark text is used unless the theme is
        // special. The cast throws if the current theme is not a ThemeColors.
        val bool = screenInfo.isLightBgStatusBar
            ?: !(ThemeManager.instance.currentTheme() as ThemeColors).isSpecialTheme
        val version = Build.VERSION.SDK_INT
        if (version >= 35) {
            try {
                // On SDK 35+ the navigation bar colour is first reset to 0, and any exception is
                // swallowed so that styling carries on.
                activity.getWindow().navigationBarColor = 0
            } catch (_: Exception) {
            }
        }
        LogUtils.logWarning(
            "setPaddingForContent",
            "refreshStatusBarColor needDarkTextInStatusBar:$bool"
        )
        // rootView only gates the pre-35 branches: when it is null, isLightStatusBar is left
        // unchanged.
        val decorView: View? = screenInfo.rootView
        if (bool) {
            if (version >= 35) {
                // A null insets controller skips the change without an error.
                activity.getWindow()?.insetsController?.let {
                    WindowInsetsControllerHelper.useDarkStatusBarText(it)
                }
            } else {
                LogUtils.logWarning(
                    "setPaddingForContent",
                    "refreshStatusBarColor lightMode:true"
                )
                decorView?.let {
                    activity.isLightStatusBar = true
                }
            }
        } else if (version >= 35) {
            activity.getWindow()?.insetsController?.let {
                WindowInsetsControllerHelper.useLightStatusBarText(it)
            }
        } else {
            LogUtils.logWarning(
                "setPaddingForContent",
                "refreshStatusBarColor lightMode:false"
            )
            decorView?.let {
                activity.isLightStatusBar = false
            }
        }
        val h1 = screenInfo.navigationBarBackgroundColor
        if (h1 != null) {
            val color = h1.invoke()
            // This runs after the SDK 35 reset, so a supplied colour replaces the 0.
            activity.getWindow().navigationBarColor = color
            val window = activity.getWindow()
            val decorView2 = activity.getWindow().decorView
            val windowInsetsController = WindowInsetsControllerCompat(window, decorView2)
            // A luminance above 0.5 asks for dark icons: white gives 1.0, so true, and black gives
            // 0.0, so false.
            windowInsetsController.setAppearanceLightNavigationBars(
                ColorUtils.calculateLuminance(color) > 0.5
            )
        }
    }
}
