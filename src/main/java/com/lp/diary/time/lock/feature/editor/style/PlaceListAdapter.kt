/*
 * Feeds the location picker's history list from the panel's filteredHistory, one vertical
 * LinearLayout row per position that is emptied and refilled on each bind. An empty history gives
 * a single row holding the panel's empty-state view; otherwise up to historyLimit place rows show,
 * plus one load-more row when more places exist.
 */
package com.lp.diary.time.lock.feature.editor.style

import app.teltador.DispatchingAction
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

class PlaceListAdapter(
    val viewModel: LocationPickerPanel,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        val panel = viewModel
        return if (panel.filteredHistory.isEmpty()) {
            1
        } else {
            // Example: with 12 places and a limit of 10 the count is 10 + 1 = 11; with exactly 10
            // it is 10 and no load-more row appears.
            minOf(panel.filteredHistory.size, panel.historyLimit) +
                if (panel.filteredHistory.size <= panel.historyLimit) 0 else 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val layoutHolder = holder as StyleLayoutHolder
        val container = layoutHolder.container
        // Rows are recycled, so views from an earlier bind are removed before new ones are added.
        container.removeAllViews()
        val panel = viewModel
        if (panel.filteredHistory.isEmpty()) {
            container.addView(panel.buildHistoryState())
            return
        }
        // Only position historyLimit reaches here, since the count allows at most one row past the
        // limit; its tap runs DispatchingAction with code 14.
        if (i >= panel.historyLimit) {
            val label = panel.activity.getString(2131952769)
            container.addView(
                panel.createActionRow(
                    label,
                    "locationLoadMore",
                    null,
                    onClick = { DispatchingAction(panel, 14, this).invoke() },
                ),
            )
            return
        }
        val place = panel.filteredHistory[i]
        val rowPanel = viewModel
        container.addView(
            // A history row clears the edited name and looks the place up again.
            rowPanel.buildPlaceRow(
                place,
                true,
                onClick = NamedPlaceAction(rowPanel, place, 3)::invoke,
            ),
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val layoutVar = LinearLayout(viewModel.currentContext())
        layoutVar.orientation = LinearLayout.VERTICAL
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        layoutVar.layoutParams = RecyclerView.LayoutParams(-1, -2)
        return StyleLayoutHolder(layoutVar)
    }
}
