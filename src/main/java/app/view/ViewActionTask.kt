/*
 * Runs one view action chosen by type. The actions are showing the soft keyboard (type 0, or any
 * unlisted type with SHOW_IMPLICIT), turning off child and padding clipping, an overshoot scale
 * back to full size, adding the navigation bar height to the bottom margin, or requesting layout.
 * The task keeps no state itself; only type 3 leaves a tag on the view.
 */
package app.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.view.inputmethod.InputMethodManager
import androidx.core.view.WindowInsetsCompat
import com.lp.diary.time.lock.R
import app.common.util.AppContextProvider
import com.dylanc.longan.topActivity
import com.dylanc.longan.rootWindowInsetsCompat

class ViewActionTask(
    val type: Int,
    val view: View
) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                // Flag 0 requests an explicit show, unlike the SHOW_IMPLICIT of the fallback type.
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(view, 0)
            }

            1 -> {
                // Nothing changes without a ViewGroup parent, even if the view is itself a
                // ViewGroup.
                val parent = view.parent as? ViewGroup
                if (parent != null) {
                    parent.clipChildren = false
                    parent.clipToPadding = false
                    if (view is ViewGroup) {
                        view.clipChildren = false
                        view.clipToPadding = false
                    }
                }
            }

            2 -> {
                // Scales from the current size to 1 with overshoot tension 2 over 50 ms.
                view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(50L)
                    .setStartDelay(0L)
                    .setInterpolator(OvershootInterpolator(2f))
                    .start()
            }

            3 -> {
                // Adds the navigation bar height to the bottom margin once, while the navigation bar is visible.
                val viewInsets = view.rootWindowInsetsCompat
                if (viewInsets != null && viewInsets.isVisible(WindowInsetsCompat.Type.navigationBars())) {
                    // The tag keeps the margin from growing again on every later run while the bar
                    // stays visible.
                    val insetsApplied = view.getTag(R.id.view_insets_fit_handled) as Boolean?
                    if (insetsApplied != true) {
                        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
                        val originalBottomMargin = lp.bottomMargin
                        // Insets are read from the top activity's decor view, not from this view.
                        val decorView = topActivity.window.decorView

                        val insetsListener = decorView.rootWindowInsetsCompat
                        var insetBottom = insetsListener?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom
                        // Without decor insets, the platform navigation_bar_height dimension is
                        // used, or 0 if it is absent; e.g. margin 16 plus inset 48 gives 64.
                        if (insetBottom == null) {
                            insetBottom = AppContextProvider.getAppContext().resources
                                .getIdentifier("navigation_bar_height", "dimen", "android")
                                .let { resId ->
                                    if (resId > 0) AppContextProvider.getAppContext().resources.getDimensionPixelSize(resId) else 0
                                }
                        }

                        val newBottomMargin = originalBottomMargin + insetBottom
                        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, newBottomMargin)
                        view.setTag(R.id.view_insets_fit_handled, true)
                        // Reassigning layoutParams makes the view apply the changed margin.
                        view.layoutParams = lp
                    }
                }
            }

            4 -> {
                view.requestLayout()
            }

            else -> {
                val imm = view.context.getSystemService(InputMethodManager::class.java)
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }
}
