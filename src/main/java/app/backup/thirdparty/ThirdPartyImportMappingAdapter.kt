/*
 * Shows mapping rows in a RecyclerView through ListAdapter, which diffs submitted lists with
 * ThirdPartyImportMappingRowDiffCallback. onCreateViewHolder inflates the row layout, checks that
 * each required child view is present and wraps them in a binding held by ImportItemViewHolder.
 * onBindViewHolder fills the title, subtitle and action text and colours them from the active
 * theme. A tap on a card goes to a ClickDispatcher built with the holder's adapter and the bound
 * row. The listener passed in is held as a property and is not read by the code here.
 */
package app.backup.thirdparty

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.backup.ImportFlowHandler
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.ui.click.ClickDispatcher
import com.tencent.mm.opensdk.modelbiz.a_2

class ThirdPartyImportMappingAdapter(val listener: ImportFlowHandler) : ListAdapter<ThirdPartyImportMappingRow, RecyclerView.ViewHolder>(DIFF_CALLBACK) {
    /**
     * Lookups run in a fixed order, and missingId is set before each one, so the exception names
     * the first view that came back null; for example, a missing title reports the last id.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate: View = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_third_party_import_mapping, parent, false)
        // Look up each child view; the id of the first missing one is reported
        var missingId = 2131362984
        val action = D1_2.n(2131362984, inflate) as TextView?
        if (action != null) {
            missingId = 2131362985
            val icon = D1_2.n(2131362985, inflate) as ImageView?
            if (icon != null) {
                // The inflated root must itself be a MaterialCardView, or this cast fails before
                // any exception message is built; the root fills two constructor slots of the
                // binding.
                val card = inflate as MaterialCardView
                missingId = 2131363495
                val subtitle = D1_2.n(2131363495, inflate) as TextView?
                if (subtitle != null) {
                    missingId = 2131363499
                    val title = D1_2.n(2131363499, inflate) as TextView?
                    if (title != null) {
                        val binding = ThirdPartyImportMappingItemBinding(card, action, icon, card, subtitle, title)
                        return ImportItemViewHolder(this, binding)
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + inflate.getResources().getResourceName(missingId))
    }

    /**
     * Rows are read with getItem, so the holder must be an ImportItemViewHolder. The card's
     * content description is built from the title, ". " and the subtitle, then handed to a_2.m
     * together with ". " and the action. Every bind installs a fresh click dispatcher for the
     * current row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val theme: ThemeColors
        val holder2: ImportItemViewHolder = holder as ImportItemViewHolder
        val item2: ThirdPartyImportMappingRow = getItem(position)
        val dVar: ThemeTransitionManager = ThemeTransitionManager.getInstance()
        // If the transition manager's current theme is not a ThemeColors, fall back to
        // ThemeManager's theme.
        if (dVar.currentTheme is ThemeColors) {
            theme = dVar.currentTheme as ThemeColors
        } else {
            theme = ThemeManager.getCurrentTheme()
        }
        (holder2.binding.card as MaterialCardView).setCardBackgroundColor(theme.getDayTextColor())
        (holder2.binding.title as TextView).setText(item2.title)
        (holder2.binding.title as TextView).setTextColor(theme.getSubtitleColor())
        (holder2.binding.subtitle as TextView).setText(item2.subtitle)
        (holder2.binding.subtitle as TextView).setTextColor(theme.getOutlineColor())
        (holder2.binding.action as TextView).setText(item2.action)
        (holder2.binding.action as TextView).setTextColor(theme.getBaseColor())
        (holder2.binding.icon as ImageView).setColorFilter(theme.getPressedColor())
        (holder2.binding.card as MaterialCardView).setContentDescription(a_2.m(StringBuilder().append(item2.title).append(". ").append(item2.subtitle), ". ", item2.action))
        (holder2.binding.card as MaterialCardView).setOnClickListener(ClickDispatcher(holder2.adapter, 27, item2))
    }

    companion object {
        private val DIFF_CALLBACK: ThirdPartyImportMappingRowDiffCallback = ThirdPartyImportMappingRowDiffCallback()
    }
}
