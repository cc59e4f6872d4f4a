package app.ime

/**
 * Receives what [ImeInsetsCallback] learns about the keyboard and the system bars, in pixels.
 */
interface ImeController {
    /** A keyboard show or hide animation starts. */
    fun onImeAnimationStart()

    /**
     * One frame of that animation: the keyboard height above the system bars (never negative),
     * the navigation bar height and the keyboard's raw bottom inset.
     */
    fun onImeAnimationProgress(imeHeight: Int, navigationBarHeight: Int, imeBottom: Int)

    /** The keyboard animation ended. */
    fun onImeAnimationEnd()

    /** The status bar's top inset and the navigation bar's bottom inset. */
    fun onSystemBarInsets(statusBarTop: Int, navigationBarBottom: Int)

    /** The keyboard's bottom inset outside an animation, with the navigation bar's. */
    fun onImeInsets(imeBottom: Int, navigationBarBottom: Int)
}
