/*
 * Binds one max-lines chip. The model is a line count, shown as its number, except 60, which shows
 * a string resource and is sized from that text's measured width. The chip looks selected when the
 * count equals the activity's maxLines, with the same theme color fallback as the level chips. A
 * debounced click passes the activity, the count, the list and the argument 2 to
 * TimelineCallbacks.
 */
package com.lp.diary.time.lock.feature.timeline.style

import android.view.View
import android.widget.TextView
import androidx.camera.core.impl.I_2
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.BindingAdapter
import com.google.android.material.card.MaterialCardView
import app.common.util.ColorResolver
import app.notebook.ui.TimelineCallbacks
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils

class FontSizeNumberBinder(private val activity: TimeLineDesignActivity, private val defaultWidth: Float, private val recyclerView: RecyclerView)  : (BindingAdapter.BindingViewHolder) -> Unit {
    override fun invoke(holder: BindingAdapter.BindingViewHolder) {
        val p = holder.getModel<Number>().toInt()
        val paint = holder.itemView.findViewById<TextView>(2131363019).paint
        // The label text is measured with the item's own text paint, so the 60 chip's width
        // follows the font actually used to draw it.
        val autoWidth = I_2.g(24, paint.measureText(activity.getString(2131953890)).toInt())
        val view = holder.itemView.findViewById<View>(2131362733)
        val layoutParams = view.layoutParams
        // Only the 60 chip gets a divider width from the measured text; every other count uses
        // defaultWidth.
        layoutParams.width = if (p == 60) I_2.g(6, autoWidth) else defaultWidth.toInt()

        val view2 = holder.itemView.findViewById<TextView>(2131363019)
        view2.text = if (p == 60) activity.getString(2131953890) else p.toString()

        val selected = activity.maxLines
        if (selected == p) {
            view2.setTextColor(ColorResolver.getColor(2131100728))
        } else {
            val currentTheme = ThemeTransitionManager.instance.getCurrentTheme()
            val theme = (currentTheme as? ThemeColors) ?: ThemeManager.getCurrentTheme()
            view2.setTextColor(theme.getSubtitleColor())
        }

        val view3 = holder.itemView.findViewById<MaterialCardView>(2131361946)
        val layoutParams2 = view3.layoutParams
        // The card is a fixed 40 dp wide for numeric counts and autoWidth for 60, with 16 dp
        // corners either way.
        layoutParams2.width = if (p != 60) AppUtils.dpToPx(40) else autoWidth
        view3.setRadius(AppUtils.dpToPxFloat(16))
        val cardBackgroundColor2 = if (activity.maxLines == p) {
            val currentTheme = ThemeTransitionManager.instance.getCurrentTheme()
            val theme = (currentTheme as? ThemeColors) ?: ThemeManager.getCurrentTheme()
            theme.getBaseColor()
        } else {
            val currentTheme = ThemeTransitionManager.instance.getCurrentTheme()
            val theme = (currentTheme as? ThemeColors) ?: ThemeManager.getCurrentTheme()
            theme.getLastColor()
        }
        view3.setCardBackgroundColor(cardBackgroundColor2)
        TimeLineDesignActivity.applyInkNightStyle(
            view3,
            holder.itemView.findViewById<TextView>(2131363019),
            activity.maxLines == p
        )
        // The listener is set again on each bind, so it captures the p of the item now shown, even
        // in a recycled holder.
        AppUtils.setDebouncedClickListener(
            view3,
            500L,
            TimelineCallbacks(activity, p, recyclerView, 2)
        )
    }

}
