/*
 * Supplies the rows of the notebook filter list from state held by the NotebookFilterView host.
 * Position 0 is the "all" option, 1 is "unfiled", and 2 is an info header. Positions from 3 show
 * one row per notebook in host.items, or a single empty-state card when there are none. Views are
 * built in code for each view type. onBindViewHolder restyles the shared filter row for fixed
 * options versus notebooks, reads selection from host.selectedIds and launches a coroutine per
 * notebook to load its icon. That job is cancelled on rebind and on recycle.
 */
package app.notebook.filter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.RippleDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import color.ColorHelper
import app.util5.AppUtils.Companion.dpToPx
import androidx.core.view.ViewCompat
import com.lp.diary.time.lock.R
import kotlinx.coroutines.launch

class NotebookFilterAdapter(val host: NotebookFilterView) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Three fixed rows plus one per notebook, and never fewer than one extra row so the empty card
     * has a slot: 0 notebooks gives 4 rows, 5 notebooks give 8.
     */
    override fun getItemCount(): Int = 3 + maxOf(1, host.items.size)

    /**
     * Positions 0 and 1 also fall through to VIEW_FILTER, so the all and unfiled options share the
     * notebook row layout and differ only in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int = when {
        position == 2 -> VIEW_INFO
        position > 2 && host.items.isEmpty() -> VIEW_EMPTY
        else -> VIEW_FILTER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val host = host
        return when (viewType) {
            // Empty-state card: an icon, a title whose text is set on bind and a fixed subtitle
            // message, stacked and centred horizontally.
            VIEW_EMPTY -> {
                val subtitle = host.createLabel(12f, host.horizontalInset, false).apply {
                    setText(R.string.notebook_filter_add_notebooks_message)
                    gravity = Gravity.CENTER
                    setLineSpacing(0f, 1.6f)
                    // Caps the message width so the centred text wraps instead of spanning the
                    // whole row.
                    maxWidth = dpToPx(286)
                }
                val title = host.createLabel(16f, host.selectedRadius, true).apply {
                    gravity = Gravity.CENTER
                }
                val icon = ImageView(host.context).apply {
                    setImageResource(R.drawable.ic_mine)
                    setColorFilter(host.horizontalInset)
                    setPadding(
                        dpToPx(16),
                        dpToPx(16),
                        dpToPx(16),
                        dpToPx(16)
                    )
                    background = host.createBackground(host.textColorPrimary, 20f)
                    // The icon is skipped by accessibility services; the title and subtitle carry
                    // the text.
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                }
                val container = LinearLayout(host.context).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER_HORIZONTAL
                    setPadding(
                        dpToPx(12),
                        dpToPx(48),
                        dpToPx(12),
                        dpToPx(35)
                    )
                    layoutParams = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    addView(
                        icon,
                        LinearLayout.LayoutParams(
                            dpToPx(61),
                            dpToPx(61)
                        )
                    )
                    addView(
                        title,
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            topMargin = dpToPx(20)
                        }
                    )
                    addView(
                        subtitle,
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            topMargin = dpToPx(8)
                        }
                    )
                }
                // Only the title is kept, so onBindViewHolder must return for this type before it
                // touches the icon, subtitle or badge slots, which its empty-items check does.
                CardViewHolder(container, title, null, null, null)
            }

            // Info header: a 1dp divider, then a row with a left label and a right-aligned count
            // label.
            VIEW_INFO -> {
                val label = host.createLabel(12f, host.horizontalInset, false).apply {
                    setPadding(0, dpToPx(18), 0, dpToPx(10))
                }
                val countLabel = host.createLabel(11f, host.horizontalInset, false).apply {
                    gravity = Gravity.END
                    setPadding(dpToPx(10), dpToPx(18), 0, dpToPx(10))
                    setText(R.string.notebook_filter_select_notebook_count)
                    // Limited to half the screen width so the weighted label beside it keeps room.
                    maxWidth = resources.displayMetrics.widthPixels / 2
                }
                val container = LinearLayout(host.context).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    addView(
                        View(host.context).apply { setBackgroundColor(host.textColorSecondary) },
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            dpToPx(1)
                        ).apply {
                            topMargin = dpToPx(12)
                        }
                    )
                    addView(LinearLayout(host.context).apply {
                        // Zero width with weight 1 lets the label take whatever width the count
                        // label leaves.
                        addView(label, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                        addView(
                            countLabel,
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        )
                    })
                }
                // The count label sits in the subtitle slot; binding shows it only when there are
                // notebooks.
                CardViewHolder(container, label, null, countLabel, null)
            }

            else -> {
                // Row layout used by the all option, the unfiled option and every notebook: icon,
                // stacked title and subtitle, and a selection badge at the end.
                val icon = ImageView(host.context).apply {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                }
                val title = host.createLabel(15f, host.selectedRadius, true)
                val subtitle = host.createLabel(11f, host.horizontalInset, false)
                val textPanel = LinearLayout(host.context).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    addView(
                        subtitle,
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            topMargin = dpToPx(4)
                        }
                    )
                }
                val badge = ImageView(host.context).apply {
                    setPadding(
                        dpToPx(3),
                        dpToPx(3),
                        dpToPx(3),
                        dpToPx(3)
                    )
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                }
                val row = LinearLayout(host.context).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    // These sizes match a notebook row; onBindViewHolder overwrites height, margin
                    // and icon height on every bind for either kind.
                    minimumHeight = dpToPx(74)
                    setPadding(
                        dpToPx(10),
                        dpToPx(10),
                        dpToPx(10),
                        dpToPx(10)
                    )
                    isClickable = true
                    isFocusable = true
                    addView(
                        icon,
                        LinearLayout.LayoutParams(
                            dpToPx(34),
                            dpToPx(48)
                        ).apply {
                            marginEnd = dpToPx(13)
                        }
                    )
                    addView(
                        textPanel,
                        LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            1f
                        )
                    )
                    addView(
                        badge,
                        LinearLayout.LayoutParams(
                            dpToPx(21),
                            dpToPx(21)
                        ).apply {
                            marginStart = dpToPx(13)
                        }
                    )
                    layoutParams = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        bottomMargin = dpToPx(3)
                    }
                }
                // All four slots are filled here, which the non-null assertions in
                // onBindViewHolder rely on for filter rows.
                CardViewHolder(row, title, icon, subtitle, badge)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as CardViewHolder
        // Stops the icon job started for the holder's previous position before the holder is
        // reused.
        holder.model?.cancel(null)
        holder.metadata = null

        val host = host
        val title = holder.titleView
        val subtitle = holder.subtitleView

        if (position == 2) {
            // The header text receives the notebook count as its format argument.
            title.text = host.context.getString(R.string.notebook_filter_add_items_count, host.items.size)
            subtitle?.apply {
                isVisible = host.items.isNotEmpty()
            }
            return
        }

        // Only the title exists in the empty card, so binding ends here.
        if (position > 2 && host.items.isEmpty()) {
            title.setText(R.string.notebook_filter_add_notebooks_title)
            return
        }

        // Positions 0 to 2 have no notebook; position 3 maps to items[0].
        val notebook = if (position > 2) host.items[position - 3] else null
        // The id is null for the all option at 0, the fixed unfiled id at 1, and the notebook's
        // own id from 3 on.
        val id = notebook?.id ?: if (position == 0) null else "notebook-filter-unfiled"
        // The all option counts as selected exactly when nothing is selected; every other row is
        // selected when its id is in the set. With an empty set only row 0 shows a check.
        val selected = if (id == null) {
            host.selectedIds.isEmpty()
        } else {
            id in host.selectedIds
        }

        // Fixed options get a 64dp row, no bottom margin, a 40dp icon and 14sp title, versus 74dp,
        // 3dp, 48dp and 15sp for notebooks. Each value is set both ways because holders move
        // between kinds of position.
        holder.itemView.minimumHeight =
            dpToPx(if (notebook == null) 64 else 74)
        (holder.itemView.layoutParams as RecyclerView.LayoutParams).bottomMargin =
            if (notebook == null) 0 else dpToPx(3)
        holder.iconView!!.layoutParams.height =
            dpToPx(if (notebook == null) 40 else 48)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (notebook == null) 14f else 15f)

        title.text = notebook?.name
            ?: host.context.getString(
                if (position == 0) R.string.notebook_filter_all else R.string.notebook_filter_unfiled
            )
        // Counts diary id sets from displayItems that contain this notebook's id, or that are
        // empty for fixed rows. For example, [{a}, {}, {a, b}] gives 2 for notebook a and 1 for
        // unfiled; row 0 ignores the count.
        val count = host.displayItems.count { ids ->
            if (notebook == null) ids.isEmpty() else notebook.id in ids
        }
        subtitle!!.apply {
            text = if (position == 0) {
                host.context.getString(R.string.notebook_filter_view_all_results)
            } else {
                // The singular string is used only when the count is exactly 1.
                host.context.getString(if (count == 1) R.string.item_count_one else R.string.item_count_fmt, count)
            }
        }

        holder.iconView!!.apply {
            setImageResource(R.drawable.ic_mine)
            setColorFilter(host.horizontalInset)
            setPadding(
                if (notebook == null) dpToPx(5) else 0,
                if (notebook == null) dpToPx(8) else 0,
                if (notebook == null) dpToPx(5) else 0,
                if (notebook == null) dpToPx(8) else 0
            )
            // Notebook icons get a drawn background and no padding; fixed options get padding and
            // no background.
            background = if (notebook == null) null else host.createBackground(host.textColorPrimary, 5f)
        }

        // A selected badge is filled and bordered with host.itemHeight and shows a check; an
        // unselected one is transparent with a grey border. The all option passes 11f instead of
        // 7f.
        holder.badgeView!!.apply {
            background = host.createBackground(
                if (selected) host.itemHeight else Color.TRANSPARENT,
                if (position == 0) 11f else 7f,
                if (selected) host.itemHeight else Color.rgb(198, 201, 199)
            )
            // Resource 0 clears the image, leaving an unselected badge empty.
            setImageResource(if (selected) R.drawable.ic_check else 0)
            setColorFilter(host.topInset)
        }

        // The ripple uses host.itemHeight at alpha 30 over a textColorPrimary background when
        // selected; the white drawable serves as the ripple mask.
        holder.itemView.background = RippleDrawable(
            ColorStateList.valueOf(host.itemHeight.withAlpha(30)),
            host.createBackground(if (selected) host.textColorPrimary else Color.TRANSPARENT),
            host.createBackground(Color.WHITE)
        )
        // Reads back the text just set, so the spoken label includes the name and the count or
        // view-all line.
        holder.itemView.contentDescription = "${title.text}, ${subtitle.text}"
        // Gives the all option the tag suffix "all" because its id is null.
        holder.itemView.tag = "notebookFilterOption." + (id ?: "all")
        ViewCompat.setAccessibilityDelegate(
            holder.itemView,
            CheckBoxAccessibilityDelegate(selected, 1)
        )
        // Passes null for the all option, so the host receives the same id used for selection
        // above.
        holder.itemView.setOnClickListener { host.selectFilter(id) }

        // Only notebook rows load an icon asynchronously; the job is kept in model so rebinding or
        // recycling can cancel it.
        if (notebook != null) {
            holder.metadata = notebook
            holder.model = host.coroutineScope.launch {
                host.bindNotebookIcon(holder, notebook)
            }
        }
    }

    /**
     * A recycled holder drops its pending icon job and notebook, so no load keeps running for a
     * row off screen.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        holder as CardViewHolder
        holder.model?.cancel(null)
        holder.metadata = null
    }

    companion object {
        private const val VIEW_FILTER = 0
        private const val VIEW_INFO = 1
        private const val VIEW_EMPTY = 2
    }
}

/**
 * Used for the ripple colour above, passing the alpha through to ColorHelper.
 */
private fun Int.withAlpha(alpha: Int): Int = ColorHelper.withAlpha(this, alpha)
