/*
 * Shows a shelf of books as a two-column vertical grid whose books can be reordered by dragging.
 * The init block sets up the grid layout, side padding, a spacing decoration, the adapter and a
 * drag callback. The decoration, adapter and drag callback each receive this view, so they can
 * read its shared state such as shelf, bookWidth, theme and dragEnabled. A touch down starts a
 * drag through dragHelper. Each size change recomputes bookWidth and re-lays out the visible
 * holders.
 */
package app.notebook.ui

import android.content.res.Configuration
import android.view.MotionEvent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.callbacks.DispatchingHandler
import app.callbacks.EntryClickListener
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class BookShelfView(
    activity: NotebookActivity,
    initialBooks: List<*>,
    counts: Map<*, *>,
    var bookWidth: Float,
    var dragEnabled: Boolean,
    val actions: ShelfCache,
    val strings: androidx.work.impl.model.l_2,
    val bookSource: DispatchingHandler,
    val tapHandler: BookMenuAction,
    val coverCache: EntryClickListener,
    val menuHandler: BookMenuAction,
) : RecyclerView(activity) {

    var counts: Any = counts

    /**
     * Night styling comes from the autoFit option of strings.b when that option is non-null, and
     * otherwise from the system night mode flag.
     */
    val theme = NotebookPalette((strings.b as PageLayoutOptions).autoFit
        ?: ((activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
            == Configuration.UI_MODE_NIGHT_YES))

    val shelf = initialBooks.toMutableList()

    /**
     * Main-thread scope whose SupervisorJob keeps one failed child from cancelling the others.
     */
    val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

    val dragHelper: ItemTouchHelper

    init {
        layoutManager = GridLayoutManager(activity, 2)
        setPadding(dpToPx(22.0f), 0, dpToPx(22.0f), 0)
        clipToPadding = false
        clipChildren = false
        isVerticalScrollBarEnabled = false
        addItemDecoration(GridSpacingDecoration(this))
        adapter = ShelfAdapter(this)
        (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // Must be assigned here because dragHelper is a val without an initializer; attaching it
        // hooks its touch handling into this view.
        dragHelper = ItemTouchHelper(ShelfDragCallback(this))
        dragHelper.attachToRecyclerView(this)
    }

    /** Horizontal inset of a book's face within its cell, derived from the book width. */
    internal val faceInset: Float
        get() {
            val d = bookWidth.toDouble()
            val d1 = d - 10
            // Example with bookWidth 140: d1 is 130 and d / 1.0571… is about 132.4, so the minimum
            // is 130; times 0.9428… gives about 122.6, so the inset is (140 − 122.6) / 2 ≈ 8.7.
            // Widths below 10 clamp d1 to 0, so the inset is half the width.
            return ((d - Math.min(if (d1 < 0.0) 0.0 else d1, d / 1.0571428571428572) * 0.9428571428571428) / 2).toFloat()
        }

    fun dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density).toInt()

    /** Starts dragging a book when a touch goes down away from the left edge while dragging is enabled. */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // The base result is returned unchanged, so starting a drag never claims the gesture by
        // itself.
        val base = super.onInterceptTouchEvent(event)
        if (dragEnabled && event.actionMasked == 0) {
            // Touches within 24 dp of the left edge never start a drag.
            if (event.x > dpToPx(24f)) {
                val child = findChildViewUnder(event.x, event.y)
                if (child != null) {
                    val holder = getChildViewHolder(child)
                    if (holder.bindingAdapterPosition != NO_POSITION) {
                        dragHelper.startDrag(holder)
                    }
                }
            }
        }
        return base
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Width of one of the two columns in dp, at least 1.
        val width = (w / resources.displayMetrics.density - 63) / 2
        // Example: 1080 px at density 3 is 360 dp, so each column gets (360 − 63) / 2 = 148.5.
        bookWidth = if (width < 1.0f) 1.0f else width
        val childCountValue = childCount
        for (i in 0 until childCountValue) {
            // Every child must be a PageViewHolder, or this cast throws.
            val holder = getChildViewHolder(getChildAt(i)) as PageViewHolder
            holder.applyLayoutSizes()
            holder.loadThumbnail(false)
        }
    }
}
