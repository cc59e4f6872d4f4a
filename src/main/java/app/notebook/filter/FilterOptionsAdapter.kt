/*
 * Turns the state of an AttributeFilterSelectionView into RecyclerView rows for picking filter
 * values. The rows are an optional "all" row, an unlocated row for places, a section header, and
 * then either the visible items or a single empty hint. getItemCount and getItemViewType derive
 * the same position offsets from hasSelectAllItem and kind, and onBindViewHolder repeats that
 * arithmetic to map a position back to an item, so all three must change together.
 * onCreateViewHolder builds a plain label, a grid cell or a list row for each view type. Binding
 * fills in the title, count line, per-item image, check state, background, tag and accessibility,
 * then hands clicks to ClickDispatcher.
 */
package app.notebook.filter

import com.lp.diary.time.lock.feature.filter.AttributeFilterSelectionView
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.RippleDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.common.util.getAdaptiveTextColor
import app.common.util.CollectionUtils
import app.mood.MoodBitmapRenderer
import app.mood.MoodData
import app.ui.click.ClickDispatcher
import app.util5.AppUtils.Companion.dpToPx
import androidx.core.view.ViewCompat
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.filter.AttributeFilterSelectionView.Kind
import weather.WeatherData

/** 规则项列表适配器 */
// View types: 0 list row, 1 section header, 2 empty hint, 3 grid cell
internal class FilterOptionsAdapter(
    private val filterView: AttributeFilterSelectionView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * With the select-all row, places get 0 all, 1 unlocated, 2 header and items from 3, so the
     * count is 3 plus the items, while other kinds get 2 plus the items. Without it there are no
     * leading rows. maxOf keeps one slot for the empty hint, so a place list with no matches still
     * has 4 rows.
     */
    override fun getItemCount(): Int = with(filterView) {
        // "all" row plus the unlocated row (places only) before the header
        val leadingRows = if (!hasSelectAllItem) 0 else if (kind == Kind.PLACE) 2 else 1
        (if (hasSelectAllItem) 1 else 0) + leadingRows + maxOf(1, visibleItems.size)
    }

    override fun getItemViewType(position: Int): Int = with(filterView) {
        // The header position equals the number of rows above it. Without the select-all row it is
        // 0, but the header check below then fails, so position 0 becomes an item or the empty
        // hint.
        val headerPosition = if (!hasSelectAllItem) 0 else if (kind == Kind.PLACE) 2 else 1
        val firstItemPosition = (if (hasSelectAllItem) 1 else 0) + headerPosition
        when {
            position == headerPosition && hasSelectAllItem -> 1
            // While visibleItems is empty, the slot at the first item position becomes the empty
            // hint, and getItemCount leaves exactly one such slot.
            position >= firstItemPosition && visibleItems.isEmpty() -> 2
            // Grid mode changes only item slots; the "all" and unlocated rows stay list rows of
            // type 0.
            isGridLayout() && position >= firstItemPosition -> 3
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        with(filterView) {
            // Header and empty hint share one plain label, passed as both the item view and the
            // title. Their null views are never read, because binding returns before reaching
            // them.
            if (viewType == 2 || viewType == 1) {
                createLabel(12f, hintColor, false).apply {
                    setPadding(dpToPx(10), dpToPx(18), dpToPx(10), dpToPx(10))
                    layoutParams = RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                    )
                }.let { return EntryViewHolder(it, it, null, null, null) }
            }

            // A grid cell stacks an indicator and a centred title in a column, with a small
            // per-item image pinned to the top end corner. It has no count line, so details is
            // null for this holder.
            if (viewType == 3) {
                return FrameLayout(context).run {
                    // Keeps cells at least 82 dp tall so cells with short titles still line up in
                    // the grid.
                    minimumHeight = dpToPx(82)
                    isFocusable = true
                    val content = LinearLayout(context).apply {
                        orientation = LinearLayout.VERTICAL
                        gravity = Gravity.CENTER
                        setPadding(dpToPx(4), dpToPx(18), dpToPx(4), dpToPx(11))
                    }
                    val indicatorIcon = ImageView(context).apply {
                        importantForAccessibility =
                            ImageView.IMPORTANT_FOR_ACCESSIBILITY_NO
                        scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                    val title = createLabel(12f, textColor, false).apply {
                        gravity = Gravity.CENTER
                    }
                    val moodIcon = ImageView(context).apply {
                        setPadding(dpToPx(1), dpToPx(1), dpToPx(1), dpToPx(1))
                        importantForAccessibility =
                            ImageView.IMPORTANT_FOR_ACCESSIBILITY_NO
                    }
                    content.addView(indicatorIcon, LinearLayout.LayoutParams(
                        28.dpToPx(),
                        28.dpToPx()
                    ))
                    content.addView(title, LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = dpToPx(8)
                    })
                    addView(content, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER
                    ))
                    addView(moodIcon, FrameLayout.LayoutParams(
                        15.dpToPx(),
                        15.dpToPx(),
                        Gravity.TOP or Gravity.END
                    ).apply {
                        topMargin = dpToPx(5)
                        marginEnd = dpToPx(5)
                    })
                    layoutParams = RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                    )
                    EntryViewHolder(this, title, null, moodIcon, indicatorIcon)
                }
            }

            // A list row holds the check indicator, a weighted text column (title over count line)
            // that takes the remaining width, and then the per-item image at the end.
            val row = LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                minimumHeight = dpToPx(64)
                setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10))
                isFocusable = true
            }
            val indicator = ImageView(context).apply {
                // This kind icon is only the initial image, because binding replaces the
                // indicator's image with the check mark or nothing.
                setImageResource(iconOf())
                setColorFilter(hintColor)
                scaleType = ImageView.ScaleType.FIT_CENTER
                setPadding(dpToPx(5), dpToPx(8), dpToPx(5), dpToPx(8))
                importantForAccessibility = ImageView.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            val texts = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
            }
            val title = createLabel(14f, textColor, true)
            val detail = createLabel(11f, hintColor, false)
            texts.addView(title, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ))
            texts.addView(detail, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dpToPx(4)
            })
            val moodIcon = ImageView(context).apply {
                setPadding(dpToPx(3), dpToPx(3), dpToPx(3), dpToPx(3))
                importantForAccessibility = ImageView.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            row.addView(indicator, LinearLayout.LayoutParams(34.dpToPx(), 40.dpToPx()).apply {
                marginEnd = dpToPx(12)
            })
            row.addView(texts, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(moodIcon, LinearLayout.LayoutParams(21.dpToPx(), 21.dpToPx()).apply {
                marginStart = dpToPx(12)
            })
            row.layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = dpToPx(3)
            }
            return EntryViewHolder(row, title, detail, moodIcon, indicator)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as EntryViewHolder
        val type = getItemViewType(position)
        // Header and empty-hint rows get text only. Returning here keeps their holder's null
        // indicator from reaching the !! further down.
        if (type == 2 || type == 1) {
            viewHolder.title.text = when {
                type == 1 -> filterView.context.getString(
                    if (filterView.kind == Kind.PLACE) 2131952766 else 2131952446
                )
                // With no query typed, an empty list shows a kind-specific empty message; with a
                // query, it shows the no-results message with the query text inserted.
                filterView.searchInput.text.isBlank() -> filterView.context.getString(
                    if (filterView.kind == Kind.PLACE) R.string.place_filter_empty
                    else R.string.tag_filter_empty
                )
                else -> filterView.context.getString(
                    R.string.tag_filter_no_results,
                    filterView.searchInput.text.toString()
                )
            }
            return
        }
        // Position 0 with the select-all row is the "all" row, modelled as a null item. For
        // places, position 1 is the unlocated entry taken from allItems, so search filtering of
        // visibleItems does not hide it.
        val item = if (filterView.hasSelectAllItem && position == 0) {
            null
        } else if (filterView.hasSelectAllItem && filterView.kind == Kind.PLACE && position == 1) {
            filterView.allItems.firstOrNull {
                (it.data as? PlaceFilterData)?.isUnlocated == true
            }
        } else {
            // This matches the offset in getItemViewType: places with select-all map position 3 to
            // visibleItems[0], and other kinds map position 2 to visibleItems[0].
            val leadingRows = if (!filterView.hasSelectAllItem) 0
                else if (filterView.kind == Kind.PLACE) 2 else 1
            filterView.visibleItems[
                position - ((if (filterView.hasSelectAllItem) 1 else 0) + leadingRows)
            ]
        }
        // The "all" row counts as selected exactly when no ids are selected.
        val selected = if (item == null) filterView.selectedIds.isEmpty() else filterView.selectedIds.contains(item.id)
        // Each entry of filteredItems is one id set. The unlocated row counts the empty sets, any
        // other row counts the sets containing its id, and the "all" row always gets 0.
        val count = filterView.filteredItems.count {
            val placeData = item?.data as? PlaceFilterData
            if (placeData != null && placeData.isUnlocated) {
                it.isEmpty()
            } else {
                item != null && item.id in it
            }
        }
        // The "all" row has no name of its own, so it shows the view's title.
        val itemTitle = item?.name ?: filterView.titleOf()
        viewHolder.title.text = itemTitle
        viewHolder.details?.apply {
            // The count line is hidden for the "all" row and whenever the view has no select-all
            // row.
            visibility = if (item == null || !filterView.hasSelectAllItem) View.GONE else View.VISIBLE
        }
        // The plural choice is only one versus other: count 1 picks the singular string, while 0
        // and 2 or more pick the other.
        viewHolder.details?.text = if (item == null) {
            ""
        } else {
            filterView.context.getString(
                if (count == 1) R.string.tag_filter_count_one
                else R.string.tag_filter_count_other, count)
        }

        // Moods are rendered to a bitmap and weather loads an asset icon using textColor. Both
        // clear tint, colour filter and padding, because a recycled holder may still carry them
        // from a kind-icon bind. Anything else gets the padded kind icon tinted with hintColor.
        viewHolder.rippleTarget?.let { target ->
            val imageData = item?.data
            if (imageData is MoodData) {
                target.imageTintList = null
                target.clearColorFilter()
                target.setPadding(0, 0, 0, 0)
                target.setImageBitmap(MoodBitmapRenderer.renderMood(imageData))
            } else if (imageData is WeatherData) {
                target.imageTintList = null
                target.clearColorFilter()
                target.setPadding(0, 0, 0, 0)
                CollectionUtils.loadAssetIcon(target, imageData.assetPath, filterView.textColor)
            } else {
                target.setPadding(
                    dpToPx(5),
                    dpToPx(8),
                    dpToPx(5),
                    dpToPx(8)
                )
                target.setImageResource(filterView.iconOf())
                target.setColorFilter(filterView.hintColor)
            }
        }
        // Every holder that reaches this point, of type 0 or 3, was created with an indicator
        // view.
        val indicatorView = viewHolder.indicatorView!!
        indicatorView.apply {
            // In the grid, an unselected indicator is INVISIBLE rather than GONE, so it keeps its
            // space and the title does not shift when selection changes.
            visibility = if (filterView.isGridLayout() && !selected)
                View.INVISIBLE else View.VISIBLE
        }

        // Grid indicators always get an accent background with corner 4. List indicators are
        // filled with accent when selected and transparent otherwise, with 11f corners for the
        // "all" row and 7f for items, and a third colour of accent or a fixed grey.
        indicatorView.background = if (filterView.isGridLayout())
            filterView.roundedBackground(filterView.accentColor, 4)
        else filterView.createRoundedDrawable(
            if (selected) filterView.accentColor else Color.TRANSPARENT,
            if (item == null) 11f else 7f,
            if (selected) filterView.accentColor else Color.rgb(198, 201, 199)
        )
        // Resource 0 clears the image, so an unselected indicator shows only its background.
        indicatorView.setImageResource(if (selected) R.drawable.ic_check else 0)
        indicatorView.setColorFilter(
            getAdaptiveTextColor()
        )
        // Grid cells take the view's ripple background for their selection state. List rows fill a
        // rounded shape with surfaceColor when selected and ripple in accent at alpha 30 of 255.
        viewHolder.itemView.background = if (filterView.isGridLayout()) {
            filterView.createRippleBackground(selected)
        } else {
            val rowBackgroundColor = if (selected) filterView.surfaceColor else Color.TRANSPARENT
            val background = filterView.roundedBackground(rowBackgroundColor, 6)
            // The white mask only bounds the ripple to the same 6-corner shape; its colour is
            // never drawn.
            val mask = filterView.roundedBackground(Color.WHITE, 6)
            RippleDrawable(
                ColorStateList.valueOf(
                    androidx.core.graphics.ColorUtils.setAlphaComponent(filterView.accentColor, 30)
                ), background, mask
            )
        }

        // The tag is prefix() + "Option." + id. The unlocated row ends in
        // "Option.place-filter-unlocated" and the "all" row ends in "Option.all".
        viewHolder.itemView.tag = filterView.prefix() + "Option." + (item?.id ?: "all")
        // The spoken text is the title, followed by ", " and the count line only when that line is
        // visible.
        viewHolder.itemView.contentDescription = viewHolder.title.text.toString() +
            (viewHolder.details?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()?.let { ", $it" } ?: "")
        ViewCompat.setAccessibilityDelegate(
            viewHolder.itemView,
            CheckBoxAccessibilityDelegate(selected, 0)
        )
        // A new listener is set on each bind, so a recycled view dispatches for the item it
        // currently shows.
        viewHolder.itemView.setOnClickListener(ClickDispatcher(item, 1, filterView))
    }
}

/** The count line under the title. */
private val EntryViewHolder.details: android.widget.TextView? get() = subtitle
/** The check indicator. */
private val EntryViewHolder.indicatorView: android.widget.ImageView? get() = icon
/** The per-item image (mood, weather or kind icon). */
private val EntryViewHolder.rippleTarget: android.widget.ImageView? get() = secondaryIcon
