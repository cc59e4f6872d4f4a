/*
 * Bottom bar view. getViewBinding inflates home_page_bottom_bar into this view and builds the
 * binding only when every required child ID gives a non-null result; otherwise it throws.
 * initBinding then attaches a HomeBottomBarTabAction to the four tab icons and the tab card, and
 * ties both red dots to the hosting activity's lifecycle. applyTheme recolors the bound children
 * from a ThemeColors. Both later methods reach the children through mViewBinding with safe calls,
 * so they do nothing while it is null.
 */
package com.lp.diary.time.lock.feature.bottombar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.y_2
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import ui.base.BindingConstraintLayout
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.lihang.ShadowLayout
import com.lp.common.core.reddot.RedDotKey
import com.lp.common.core.reddot.RedDotView
import com.lp.common.uimodule.view.breath.BreatheView
import com.lp.diary.time.lock.R
import app.callbacks2.Closeables
import databinding.HomePageBottomBarBinding
import app.home.bottombar.HomeBottomBarTabAction
import app.theme.ThemeColors
import app.util5.AppUtils.Companion.setDebouncedClickListener
import app.util5.AppUtils.Companion.setImageTint as tint

class HomePageBottomBar : BindingConstraintLayout<HomePageBottomBarBinding> {

    companion object {
        /**
         * Index 0, the same index passed to tabIcon0's HomeBottomBarTabAction in initBinding.
         */
        const val DEFAULT_TAB = 0

    }

    var delegate: y_2? = null

    /**
     * Only the two-argument constructor is declared, the one used when the view is inflated from
     * XML; null is passed as the third super argument.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, null)


    override fun getViewBinding(): HomePageBottomBarBinding {
        // The layout is inflated with this view as parent but not attached, then added explicitly,
        // so its root becomes a child of this bar and takes layout params from it.
        val view = LayoutInflater.from(context).inflate(R.layout.home_page_bottom_bar, this, false)
        addView(view)
        // 逐个查找必需的子 View，缺失时以其资源名抛出异常
        var id = 2131361984
        // This result, like the ShadowLayout and the two FrameLayout results, is only checked for
        // null and never stored, so those views must exist but can't be reached through the
        // binding.
        if ((D1_2.n(2131361984, view) as BreatheView?) != null) {
            id = 2131362159
            val lineView: View? = D1_2.n(2131362159, view)
            if (lineView != null) {
                id = 2131362168
                val reviewDot = D1_2.n(2131362168, view) as RedDotView?
                if (reviewDot != null) {
                    id = 2131362697
                    val innerShaderCircle = D1_2.n(2131362697, view) as InnerShaderCircleView?
                    if (innerShaderCircle != null) {
                        id = 2131362981
                        if ((D1_2.n(2131362981, view) as ShadowLayout?) != null) {
                            id = 2131363034
                            val tabCard = D1_2.n(2131363034, view) as MaterialCardView?
                            if (tabCard != null) {
                                id = 2131363035
                                val tabIcon1 = D1_2.n(2131363035, view) as ImageView?
                                if (tabIcon1 != null) {
                                    id = 2131363036
                                    val tabIcon2 = D1_2.n(2131363036, view) as ImageView?
                                    if (tabIcon2 != null) {
                                        id = 2131363037
                                        if ((D1_2.n(2131363037, view) as FrameLayout?) != null) {
                                            id = 2131363038
                                            val container = D1_2.n(2131363038, view) as ConstraintLayout?
                                            if (container != null) {
                                                id = 2131363039
                                                val tabIcon3 = D1_2.n(2131363039, view) as ImageView?
                                                if (tabIcon3 != null) {
                                                    id = 2131363040
                                                    if ((D1_2.n(2131363040, view) as FrameLayout?) != null) {
                                                        id = 2131363041
                                                        val tabIcon0 = D1_2.n(2131363041, view) as ImageView?
                                                        if (tabIcon0 != null) {
                                                            id = 2131363046
                                                            val mineDot = D1_2.n(2131363046, view) as RedDotView?
                                                            if (mineDot != null) {
                                                                // The inflated root itself is cast to
                                                                // ConstraintLayout; a layout with another root type
                                                                // fails here with a ClassCastException.
                                                                val root = view as ConstraintLayout
                                                                // Eleven views go in: the root plus ten stored
                                                                // children, with the tab icons passed in the order
                                                                // 1, 2, 3, 0, as they were checked.
                                                                return HomePageBottomBarBinding(
                                                                    root, lineView, reviewDot, innerShaderCircle,
                                                                    tabCard, tabIcon1, tabIcon2, container,
                                                                    tabIcon3, tabIcon0, mineDot
                                                                )
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a check failed; getResourceName turns the stored numeric ID into its
        // resource name for the message.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun initBinding() {
        // The base class's setup runs before any listener is attached.
        super.initBinding()
        mViewBinding?.apply {
            // Each action gets this bar and a fixed index, 0 to 3 for the icons and 4 for the
            // card, each with a 500 ms interval.
            tabIcon0.setDebouncedClickListener(500L, HomeBottomBarTabAction(this@HomePageBottomBar, 0))
            tabIcon1.setDebouncedClickListener(500L, HomeBottomBarTabAction(this@HomePageBottomBar, 1))
            tabIcon2.setDebouncedClickListener(500L, HomeBottomBarTabAction(this@HomePageBottomBar, 2))
            tabIcon3.setDebouncedClickListener(500L, HomeBottomBarTabAction(this@HomePageBottomBar, 3))
            tabCard.setDebouncedClickListener(500L, HomeBottomBarTabAction(this@HomePageBottomBar, 4))
        }
        // The dots observe only when the context unwraps to an activity that is also a
        // LifecycleOwner; otherwise neither dot is observed.
        val activity = Closeables.unwrapActivity(context)
        val lifecycleOwner = activity as? LifecycleOwner
        if (activity != null && lifecycleOwner != null) {
            // activity as LifecycleOwner is the same object as lifecycleOwner, already checked
            // non-null.
            mViewBinding?.reviewDot?.observeKey(
                RedDotKey.BOTTOM_BAR_REVIEW,
                activity as LifecycleOwner
            )
            mViewBinding?.mineDot?.observeKey(RedDotKey.MINE_TAB, lifecycleOwner)
        }
    }


    fun applyTheme(appTheme: ThemeColors) {
        mViewBinding?.apply {
            // updateColor keeps baseColor for the inner blur, fills the circle with a darker shade
            // derived from it, then redraws.
            innerShaderCircle.updateColor(appTheme.baseColor)
        }
        mViewBinding?.container?.apply {
            setBackgroundColor(appTheme.hintColor)
        }
        mViewBinding?.apply {
            var iconColor = appTheme.lineColor
            // Only the four icons are tinted; tabCard gets just a background color below.
            arrayListOf(tabIcon0, tabIcon1, tabIcon2, tabIcon3).forEach {
                it.tint(iconColor)
            }

            // One drawable resource serves as the background of all four icons, drawn behind the
            // tinted image.
            val iconRes = appTheme.iconRes
            tabIcon0.setBackgroundResource(iconRes)
            tabIcon1.setBackgroundResource(iconRes)
            tabIcon2.setBackgroundResource(iconRes)
            tabIcon3.setBackgroundResource(iconRes)

            val color = appTheme.containerColor
            tabCard.setCardBackgroundColor(color)


        }
    }


}
