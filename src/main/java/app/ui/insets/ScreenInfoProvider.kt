package app.ui.insets

import androidx.appcompat.app.AppCompatActivity

/**
 * A screen that describes its root and content views (getScreenInfo) and applies the status bar
 * style and the system-bar insets padding to them.
 */
interface ScreenInfoProvider {
    fun getScreenInfo(): ScreenInfo?

    fun refreshStatusBarColor(activity: AppCompatActivity, screenInfo: ScreenInfo)

    /** [callback] gets the top and bottom safe insets on each insets pass. */
    fun setPaddingForContent(screenInfo: ScreenInfo, callback: ((Int, Int) -> Unit)?)

    fun setPaddingForContentSafe(callback: ((Int, Int) -> Unit)?)
}
