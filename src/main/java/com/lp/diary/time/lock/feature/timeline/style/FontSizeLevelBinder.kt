/*
 * Binds one font-size level chip in the picker list. The item model is an index into both the
 * level entries and the label string ids, and the chip looks selected when that level equals the
 * activity's fontSizeLevel. Colors come from the theme in transition when it is a ThemeColors, and
 * from ThemeManager otherwise. A debounced click stores the level on the activity, refreshes the
 * preview and rebinds every item, so only the new choice shows as selected.
 */
package com.lp.diary.time.lock.feature.timeline.style

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.BindingAdapter
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.feature.global.CardFontSizeConfig
import app.common.util.ColorResolver
import kotlin.enums.EnumEntries
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils

class FontSizeLevelBinder(private val levelList: EnumEntries<CardFontSizeConfig.FontSizeLevel>, private val activity: TimeLineDesignActivity, private val marginStart: Int, private val labelIds: List<Int>, private val recyclerView: RecyclerView)  : (BindingAdapter.BindingViewHolder) -> Unit {
    override fun invoke(holder: BindingAdapter.BindingViewHolder) {
        // The model is an index, so levelList and labelIds must both have an entry at it or the
        // lookups throw.
        val o = holder.getModel<Number>().toInt()
        val fontSizeLevel2 = levelList[o]

        val viewDivider = holder.itemView.findViewById<View>(2131362733)
        val layoutParams = viewDivider.layoutParams
        // After the width is set, the first item gets no start margin and every later item gets
        // marginStart, so there is spacing between chips but none before the first. The margin is
        // applied only when the divider's params are RecyclerView.LayoutParams.
        layoutParams.width = -2

        (viewDivider.layoutParams as? RecyclerView.LayoutParams)?.let { lp ->
            lp.marginStart = if (o == 0) 0 else marginStart
        }

        val tvLabel = holder.itemView.findViewById<TextView>(2131363019)
        tvLabel.text = activity.getString(labelIds[o])
        tvLabel.setPadding(AppUtils.dpToPx(20), 0, AppUtils.dpToPx(20), 0)

        val cardBackgroundColor: Int
        // A selected chip takes its text color from a fixed color resource and its card color from
        // the theme's base color. Unselected chips use the subtitle color and the last color.
        if (activity.fontSizeLevel == fontSizeLevel2) {
            tvLabel.setTextColor(ColorResolver.getColor(2131100728))
        } else {
            val currentTheme = ThemeTransitionManager.instance.getCurrentTheme()
            val theme2 = (currentTheme as? ThemeColors) ?: ThemeManager.getCurrentTheme()
            tvLabel.setTextColor(theme2.getSubtitleColor())
        }


        val cardView = holder.itemView.findViewById<MaterialCardView>(2131361946)
        cardView.layoutParams.width = -2

        cardBackgroundColor = if (activity.fontSizeLevel == fontSizeLevel2) {
            val currentTheme = ThemeTransitionManager.instance.getCurrentTheme()
            val theme2 = (currentTheme as? ThemeColors) ?: ThemeManager.getCurrentTheme()
            theme2.getBaseColor()
        } else {
            val currentTheme = ThemeTransitionManager.instance.getCurrentTheme()
            val theme2 = (currentTheme as? ThemeColors) ?: ThemeManager.getCurrentTheme()
            theme2.getLastColor()
        }
        cardView.setCardBackgroundColor(cardBackgroundColor)

        // This runs after the theme colors are set, so any color it applies to the card or label
        // takes precedence for this bind.
        TimeLineDesignActivity.applyInkNightStyle(
            cardView,
            tvLabel,
            activity.fontSizeLevel == fontSizeLevel2
        )
        AppUtils.setDebouncedClickListener(
            cardView,
            500L,
            // Picks this level: the preview takes its size and the chips redraw their selection.
            { _: Any? ->
                activity.fontSizeLevel = fontSizeLevel2
                activity.refreshPreview()
                recyclerView.adapter?.notifyDataSetChanged()
            }
        )
    }
}
