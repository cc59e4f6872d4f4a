package com.lp.diary.time.lock.feature.filter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.util.ThemeUtils
import app.notebook.filter.FilterOptionsAdapter
import app.notebook.filter.FilterOptionsLoader
import app.notebook.filter.GridSpacingDecoration
import app.notebook.filter.LayoutChangeHandler
import app.notebook.filter.PlaceFilterData
import app.notebook.filter.RuleItem
import app.notebook.filter.TextWatcherAdapter
import app.text.normalized
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import com.lp.diary.time.lock.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Picks the places, tags, moods or weathers an entry filter keeps: a search field over a list (or,
 * for moods and weathers, a grid) of the options, loaded by FilterOptionsLoader. The rules already
 * chosen come back checked (isSelected), and every change reports the chosen rules (onSelected).
 */
class AttributeFilterSelectionView(
    context: Context,
    val kind: Kind,
    private val isSelected: (RuleItem) -> Boolean,
    private val onSelected: (List<RuleItem>) -> Unit,
) : LinearLayout(context) {

    /** What the view picks from; the order is part of the switch maps that dispatch on it. */
    enum class Kind {
        PLACE,
        TAG,
        MOOD,
        WEATHER,
    }

    val textColor: Int
    val hintColor: Int
    val accentColor: Int
    val surfaceColor: Int

    init {
        val theme = ThemeTransitionManager.currentTheme() as? ThemeColors ?: ThemeManager.defaultTheme()
        textColor = ThemeUtils.textColor(context)
        hintColor = theme.hintColor
        accentColor = theme.accentColor
        surfaceColor = ThemeUtils.surfaceColor()
    }

    /** The all row (and the per-option counts) are shown for every kind. */
    val hasSelectAllItem = true
    var allItems: List<RuleItem> = emptyList()
    var visibleItems: List<RuleItem> = emptyList()
    /** One set of option ids per entry, for the counts. */
    var filteredItems: List<Set<String>> = emptyList()
    var placeSearchKeys: Map<String, String> = emptyMap()
    val selectedIds = LinkedHashSet<String>()
    var spanCount = 4

    val searchInput = EditText(context)
    val recyclerView = RecyclerView(context)
    internal val adapter = FilterOptionsAdapter(this)
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    private var loadJob: Job? = null

    companion object {
        /** Shows the options whose name (for places, name and address) holds the search text. */
        @JvmStatic
        fun applyFilter(view: AttributeFilterSelectionView) {
            val query = view.searchInput.text.toString().normalized()
            view.visibleItems = view.allItems.filter { item ->
                // With the all row, the unlocated place has its own row above the list.
                if (view.hasSelectAllItem && (item.data as? PlaceFilterData)?.isUnlocated == true) {
                    return@filter false
                }
                query.isEmpty() || (view.placeSearchKeys[item.id] ?: item.name.normalized()).contains(query)
            }
            view.adapter.notifyDataSetChanged()
        }
    }

    init {
        orientation = VERTICAL
        searchInput.setSingleLine()
        searchInput.hint = titleOf()
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        searchInput.setTextColor(textColor)
        searchInput.setHintTextColor(hintColor)
        searchInput.tag = prefix() + "Search"
        searchInput.addTextChangedListener(TextWatcherAdapter(0, this))
        addView(searchInput, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        recyclerView.layoutManager = if (isGridLayout()) {
            GridLayoutManager(context, spanCount).apply {
                // Rows other than grid cells take the whole width.
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int =
                        if (adapter.getItemViewType(position) == 3) 1 else this@AttributeFilterSelectionView.spanCount
                }
            }
        } else {
            androidx.recyclerview.widget.LinearLayoutManager(context)
        }
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = null
        recyclerView.clipToPadding = false
        val pad = (16 * resources.displayMetrics.density).toInt()
        recyclerView.setPadding(pad, 0, pad, pad)
        if (isGridLayout()) {
            recyclerView.addItemDecoration(GridSpacingDecoration(this))
            recyclerView.addOnLayoutChangeListener(LayoutChangeHandler(0, this))
        }
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        load()
    }

    override fun onDetachedFromWindow() {
        loadJob?.cancel()
        super.onDetachedFromWindow()
    }

    /** Loads the options, checks the ones already chosen, and shows them. */
    fun load() {
        loadJob?.cancel()
        loadJob = scope.launch {
            val (items, searchKeys, idsByEntry) = withContext(Dispatchers.IO) { FilterOptionsLoader(this@AttributeFilterSelectionView).load() }
            allItems = items
            placeSearchKeys = searchKeys
            filteredItems = idsByEntry
            selectedIds.clear()
            items.filter(isSelected).forEach { selectedIds.add(it.id) }
            applyFilter(this@AttributeFilterSelectionView)
        }
    }

    /** Redraws the rows and reports the chosen rules. */
    fun notifySelectionChanged() {
        adapter.notifyDataSetChanged()
        onSelected(allItems.filter { it.id in selectedIds })
    }

    /** Moods and weathers are shown as a grid of pictures, places and tags as a list. */
    fun isGridLayout(): Boolean = kind == Kind.MOOD || kind == Kind.WEATHER

    fun iconOf(): Int = when (kind) {
        Kind.PLACE -> R.drawable.location
        Kind.TAG -> R.drawable.filter_tag
        Kind.MOOD -> R.drawable.ic_mood_skeleton
        Kind.WEATHER -> R.drawable.ic_weather
    }

    /** Title of the all row. */
    fun titleOf(): String = context.getString(R.string.search_tag_kind_all_label)

    /** Prefix of the rows' tags, e.g. "TagFilter.". */
    fun prefix(): String = kind.name.lowercase().replaceFirstChar { it.uppercase() } + "Filter."

    fun createLabel(textSize: Float, color: Int, bold: Boolean): TextView {
        return TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
            setTextColor(color)
            includeFontPadding = false
            if (bold) {
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            }
        }
    }

    /** A filled shape with corners of radiusDp. */
    fun roundedBackground(color: Int, radiusDp: Int): Drawable {
        return GradientDrawable().apply {
            setColor(color)
            cornerRadius = radiusDp * resources.displayMetrics.density
        }
    }

    /** A filled shape with corners of radius dp and a thin outline. */
    fun createRoundedDrawable(color: Int, radius: Float, strokeColor: Int): Drawable {
        return GradientDrawable().apply {
            setColor(color)
            cornerRadius = radius * resources.displayMetrics.density
            setStroke(Math.max(1, (1.3f * resources.displayMetrics.density).toInt()), strokeColor)
        }
    }

    /** A grid cell's background: tinted while selected, with a ripple in the accent colour. */
    fun createRippleBackground(selected: Boolean): Drawable {
        val content = roundedBackground(if (selected) surfaceColor else Color.TRANSPARENT, 10)
        return RippleDrawable(
            ColorStateList.valueOf(androidx.core.graphics.ColorUtils.setAlphaComponent(accentColor, 30)),
            content,
            roundedBackground(Color.WHITE, 10)
        )
    }
}
