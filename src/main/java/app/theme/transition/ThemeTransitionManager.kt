/*
 * Process-wide holder of the current theme that also animates switching to a new one. The theme
 * lives in a LiveData that ThemeTransitionActivity seeds and reads. animateThemeChange snapshots
 * the registered activity's decor layer into the behind image, applies the new theme, and reveals
 * the recolored decor in a circle growing from the tapped view's center. The several accessors
 * return either that LiveData value or this object under different JVM names.
 */
package app.theme.transition

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewAnimationUtils
import androidx.lifecycle.MutableLiveData
import app.theme.ThemeColors
import app.ui.animation.AnimatorCallback
import kotlin.math.sqrt

object ThemeTransitionManager {
    /**
     * Assigned by ThemeTransitionActivity in onCreate and onResume. animateThemeChange throws if
     * it is called before any activity has registered.
     */
    lateinit var activity: ThemeTransitionActivity
    val themeLiveData = MutableLiveData<ThemeColors>()

    @get:JvmName("currentThemeValue")
    val currentTheme: ThemeColors?
        get() = themeLiveData.value

    @get:JvmName("instanceRef")
    val instance: ThemeTransitionManager
        get() = this

    @JvmStatic
    fun getInstance(): ThemeTransitionManager = this

    @JvmStatic
    fun getCurrentTheme(): ThemeColors? = themeLiveData.value

    @JvmStatic
    fun currentTheme(): ThemeColors? = themeLiveData.value

    /**
     * Adds left offsets up the parent chain until the parent is the decor layer, giving x relative
     * to it. Every parent on the way must be a View, so the view must sit inside decorView.
     */
    fun getAbsoluteLeft(myView: View): Int {
        return if ((myView.parent as View).id == ThemeTransitionActivity.decorViewId)
            myView.left
        else
            myView.left + getAbsoluteLeft(myView.parent as View)
    }

    /**
     * Same walk as getAbsoluteLeft, summing top offsets instead.
     */
    fun getAbsoluteTop(myView: View): Int {
        return if ((myView.parent as View).id == ThemeTransitionActivity.decorViewId)
            myView.top
        else
            myView.top + getAbsoluteTop(myView.parent as View)
    }

    fun animateThemeChange(theme: ThemeColors, sourceView: View) {
        val cx = getAbsoluteLeft(sourceView) + sourceView.width / 2

        val cy = getAbsoluteTop(sourceView) + sourceView.height / 2

        // Choosing the theme that is already current, or tapping while a reveal is running, does
        // nothing.
        if (currentTheme?.themeKey == theme.themeKey) return
        if (activity.revealAnimator?.isRunning == true) return
        // While a fake theme image is still shown only the theme value is updated
        if (activity.frontFakeThemeImageView.visibility != View.VISIBLE && activity.behindFakeThemeImageView.visibility != View.VISIBLE && activity.revealAnimator?.isRunning != true) {
            val view = activity.decorView
            val w = view.measuredWidth
            val h = view.measuredHeight

            // Snapshot of the old-theme content, shown behind while the recolored decor is
            // revealed over it.
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            // Uses the diagonal as end radius so the circle covers the whole view from any center;
            // 1080×1920 gives about 2203.
            val d = sqrt((w * w + h * h).toDouble())


            activity.applyTheme(theme)
            activity.behindFakeThemeImageView.setBitmap(bitmap)
            activity.behindFakeThemeImageView.visibility = View.VISIBLE
            activity.revealAnimator =
                ViewAnimationUtils.createCircularReveal(view, cx, cy, 0f, d.toFloat())
            activity.revealAnimator?.duration =
                view.resources.getInteger(android.R.integer.config_longAnimTime).toLong()
            activity.revealAnimator?.addListener(
                AnimatorCallback(3, activity)
            )
            activity.revealAnimator?.start()
        }
        // Stored even when the animation was skipped because a snapshot image was still visible.
        themeLiveData.value = theme
    }
}
