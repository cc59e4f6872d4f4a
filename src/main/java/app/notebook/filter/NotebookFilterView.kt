/*
 * A vertical panel that lists notebooks in a RecyclerView, with a status label laid over the list,
 * and keeps a set of selected notebook ids. Colors are taken once at construction, from the theme
 * of a running transition or else from the default theme. Attaching to a window requests insets
 * and launches FilterRefreshTask in a main-thread coroutine; detaching cancels that work. Each
 * selection change rebuilds the list of chosen filters and reports it through onFilterChanged.
 */
package app.notebook.filter

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.util.ThemeUtils
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util.EditTextHolder
import app.util5.AppUtils
import com.lp.diary.time.lock.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import notebook.Notebook

/**
 * selectedNotebooks only seeds selectedIds; the list itself is not kept.
 */
class NotebookFilterView(
    context: Context,
    selectedNotebooks: ArrayList<NotebookFilterData>,
    val onFilterChanged: (List<NotebookFilterData>) -> Unit,
) : LinearLayout(context) {

    /**
     * These colors are read once in init, so a later theme change does not update them.
     */
    val primaryColor: Int
    val labelTextColor: Int
    val textColorPrimary: Int
    val textColorSecondary: Int
    val accentColor: Int
    val surfaceColor: Int

    init {
        // A theme from a running transition wins over the default theme
        val currentTheme = ThemeTransitionManager.currentTheme() as? ThemeColors
            ?: ThemeManager.defaultTheme()
        primaryColor = currentTheme.baseColor
        labelTextColor = ThemeUtils.textColor(context)
        // Primary and secondary text colors come from the dark or light resource variant, chosen
        // by the theme's isDarkMode.
        textColorPrimary = if (currentTheme.isDarkMode) {
            context.getColor(R.color.colorPrimary_dark)
        } else {
            context.getColor(R.color.colorPrimary)
        }
        textColorSecondary = if (currentTheme.isDarkMode) {
            context.getColor(R.color.colorSecondary_dark)
        } else {
            context.getColor(R.color.colorSecondary)
        }
        accentColor = currentTheme.accentColor
        surfaceColor = ThemeUtils.surfaceColor()
    }

    val filterList = RecyclerView(context)
    /**
     * Property initializers run after the first init block in declaration order, so labelTextColor
     * is already set when createLabel runs here. Moving these lines above that block would read an
     * unset color.
     */
    val emptyView = createLabel(13f, labelTextColor, false)
    var refreshJob: Job? = null
    /**
     * Main.immediate runs launched work on the main thread, and at once when the caller is already
     * on it. SupervisorJob keeps one failed child from cancelling the whole scope.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

    var items: List<Notebook> = emptyList()
    var displayItems: List<Set<String>> = emptyList()
    /**
     * Ids are held in a set, so duplicates in the starting list collapse into one.
     */
    val selectedIds = selectedNotebooks.map { it.notebookId }.toMutableSet()

    val adapter = NotebookFilterAdapter(this)

    companion object {
        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun rebuildFilters(view: NotebookFilterView) {
            view.adapter.notifyDataSetChanged()
            val selectedNotebooks = view.selectedIds
            val selected = view.items.filter { it.id in selectedNotebooks }
            val filters = selected.map { notebook ->
                NotebookFilterData(notebook.id, notebook.name, false)
            }.toMutableList()
            if (selectedNotebooks.contains("notebook-filter-unfiled")) {
                filters.add(
                    0,
                    NotebookFilterData(
                        "notebook-filter-unfiled",
                        view.context.getString(R.string.unfiled_notebook),
                        true,
                    )
                )
            }
            view.onFilterChanged.invoke(filters)
        }
    }

    init {
        orientation = VERTICAL

        filterList.layoutManager = LinearLayoutManager(context)
        filterList.adapter = adapter
        filterList.isVerticalScrollBarEnabled = false
        filterList.isHorizontalScrollBarEnabled = false
        filterList.clipToPadding = false
        // With clipToPadding off, rows scroll through the 24dp bottom padding instead of being cut
        // off at it.
        filterList.setPadding(AppUtils.dpToPx(16), 0, AppUtils.dpToPx(16), AppUtils.dpToPx(24))
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        filterList.itemAnimator = null
        filterList.tag = "notebookFilterList"

        emptyView.gravity = Gravity.CENTER
        emptyView.setPadding(AppUtils.dpToPx(24), AppUtils.dpToPx(20), AppUtils.dpToPx(24), AppUtils.dpToPx(20))

        val contentContainer = FrameLayout(context)
        contentContainer.addView(filterList, FrameLayout.LayoutParams(-1, -1))
        // The label sits over the list in the same frame, so startLoading can swap their
        // visibility without any layout change.
        contentContainer.addView(emptyView, FrameLayout.LayoutParams(-1, -2))

        // A height of 0 with weight 1 makes the container take all the height left in this
        // vertical layout.
        addView(contentContainer, LayoutParams(-1, 0, 1f))

        ViewCompat.setOnApplyWindowInsetsListener(this, EditTextHolder(11, this))
        adapter.notifyDataSetChanged()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Insets are requested on attach so the listener set in init runs once the view is in a
        // window; every attach also starts a fresh load.
        ViewCompat.requestApplyInsets(this)
        startLoading()
    }

    override fun onDetachedFromWindow() {
        // Only the children are cancelled, so the scope itself stays usable for a later attach.
        coroutineScope.coroutineContext.cancelChildren()
        super.onDetachedFromWindow()
    }

    fun rebuildFilters() = rebuildFilters(this)

    /** Secondary text and icon tint of the rows. */
    val horizontalInset: Int get() = textColorSecondary
    /** Title text of the cards. */
    val selectedRadius: Int get() = labelTextColor
    /** Fill and ripple of a selected check badge. */
    val itemHeight: Int get() = accentColor
    /** The check mark drawn over the selected badge. */
    val topInset: Int get() = surfaceColor

    /** Null is the "all" row: it clears the selection; any other id is toggled. */
    fun selectFilter(id: String?) {
        // Example: with {a}, selecting a empties the set, selecting b gives {a, b}, and null
        // clears everything.
        if (id == null) selectedIds.clear()
        else if (!selectedIds.remove(id)) selectedIds.add(id)
        // Every call reports a new list, even when clearing a set that is already empty.
        rebuildFilters()
    }

    /** Loads the notebook's shelf icon into the row, unless the row was rebound meanwhile. */
    suspend fun bindNotebookIcon(holder: CardViewHolder, notebook: Notebook) {
        try {
            val icon = app.notebook.NotebookShelfState.getShelfCache(context).loadBitmap(notebook, AppUtils.dpToPx(48))
            // The comparison is by reference, so a rebind to an equal but different Notebook
            // object also drops the icon.
            if (holder.metadata === notebook) {
                // A result that is not a Drawable clears the image, because the as? cast yields
                // null.
                holder.iconView?.setImageDrawable(icon as? android.graphics.drawable.Drawable)
            }
        } catch (e: java.util.concurrent.CancellationException) {
            // Cancellation is rethrown so a cancelled load ends its coroutine instead of being
            // swallowed by the general catch below.
            throw e
        } catch (e: Exception) {
            // A failed load leaves the placeholder icon.
        }
    }

    fun refresh() = startLoading()

    fun startLoading() {
        refreshJob?.cancel()
        emptyView.text = context.getString(R.string.loading_elipsis)
        emptyView.visibility = VISIBLE
        // The list is made INVISIBLE rather than GONE, so it keeps its size while the loading
        // label shows over it.
        filterList.visibility = INVISIBLE
        refreshJob = coroutineScope.launch { FilterRefreshTask(this@NotebookFilterView).refresh() }
    }

    /**
     * textSize is in sp; bold uses the medium sans-serif face rather than a bold style.
     */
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

    fun createBackground(color: Int, radius: Float = 12f, strokeColor: Int? = null): GradientDrawable {
        return GradientDrawable().apply {
            setColor(color)
            // radius is in dp and is converted here with the display density; for example, 12 at
            // density 3 gives 36px.
            cornerRadius = radius * resources.displayMetrics.density
            strokeColor?.let {
                // The stroke is 1.3dp truncated to whole pixels, with a minimum of 1. At density 1
                // that gives 1px, and at density 3 (3.9) it gives 3px.
                setStroke(Math.max(1, (1.3f * resources.displayMetrics.density).toInt()), it)
            }
        }
    }
}
