/*
 * Holds one shelf cell: a vertical LinearLayout with a cover image, a one-line title, and a bottom
 * strip holding a badge and an options button, all sized from the adapter's width and edge
 * padding. Once item is set, loadThumbnail shows a cached cover or starts a background load, and a
 * later call reuses or replaces that load through the shared loadJob and thumbnailSize.
 * applyLayoutSizes re-derives paddings and heights when the width changes, and updateState
 * switches the cell between tap mode and reorder mode from the adapter's dragEnabled flag.
 */
package app.notebook.ui

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.imageutils.setDebouncedClickListener
import app.util.Helpers
import dev.obtafen.ui.CoverImageView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.ceil
import notebook.Notebook

class PageViewHolder(val adapter: BookShelfView) : RecyclerView.ViewHolder(
    LinearLayout(adapter.context).apply {
        orientation = LinearLayout.VERTICAL
        /**
         * Children are not clipped, so the options button, lifted above the bottom strip by a
         * negative top margin, can draw outside it.
         */
        clipChildren = false
        clipToPadding = false
        layoutParams = RecyclerView.LayoutParams(-1, -2)
    }
) {
    val row: LinearLayout = itemView as LinearLayout
    val cover: CoverImageView = CoverImageView(adapter.context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }
    val title: TextView = TextView(adapter.context).apply {
        setTextSize(1, 15.0f)
        setTextColor(if (adapter.theme.dark) adapter.theme.textColor else Color.rgb(42, 42, 42))
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        val pad = adapter.dpToPx(BookShelfView.edgePadding(adapter))
        setPadding(pad, adapter.dpToPx(8.0f), pad, 0)
    }
    val badge: TextView = TextView(adapter.context).apply {
        setTextSize(1, 12.0f)
        setTextColor(if (adapter.theme.dark) adapter.theme.secondaryTextColor else Color.rgb(107, 107, 107))
    }
    val moreButton = ActionButton(
        adapter.context, "more", adapter.strings.get("notebookOptions"),
        dark = adapter.theme.dark, click = ClickListener(this, adapter)
    )
    // Notebook shown by this cell; loadThumbnail returns at once while it is null.
    var item: Notebook? = null
    var loadJob: Job? = null
    // Pixel width of the latest load request; together with loadJob it lets a repeat call skip
    // when an active job already aims at least this wide.
    var thumbnailSize: Int = 0

    init {
        // Cover height is 1.5 times the cell width; applyLayoutSizes resets it when the width
        // changes.
        row.addView(cover, LinearLayout.LayoutParams(-1, adapter.dpToPx(adapter.widthDp * 1.5f)))
        row.addView(title, LinearLayout.LayoutParams(-1, adapter.dpToPx(31.0f)))
        val bottomRow = FrameLayout(adapter.context)
        row.addView(bottomRow, LinearLayout.LayoutParams(-1, adapter.dpToPx(26.0f)))
        val badgeParams = FrameLayout.LayoutParams(-2, adapter.dpToPx(20.0f)).apply {
            leftMargin = adapter.dpToPx(BookShelfView.edgePadding(adapter))
            topMargin = adapter.dpToPx(2.0f)
        }
        bottomRow.addView(badge, badgeParams)
        val moreParams = FrameLayout.LayoutParams(adapter.dpToPx(44.0f), adapter.dpToPx(44.0f), 53).apply {
            topMargin = -adapter.dpToPx(10.0f)
        }
        bottomRow.addView(moreButton, moreParams)
        cover.setDebouncedClickListener(false, clickListener = ClickListener(adapter, this))
    }

    fun loadThumbnail(force: Boolean) {
        val notebook = item ?: return
        // Target width in pixels: the smaller of widthDp minus 10 and widthDp divided by the
        // constant, scaled by density, rounded up, plus 2. For widthDp 100 at density 2 this is
        // min(90, 94.6) = 90 dp, 180 px, result 182.
        val width = ceil(
            minOf(maxOf(adapter.widthDp - 10.0, 0.0), adapter.widthDp / 1.0571428571428572)
                    * adapter.resources.displayMetrics.density
        ).toInt() + 2
        val current = cover.drawable as? CoinBitmapDrawable
        // Without force, nothing happens when the shown bitmap is already wide enough, or when a
        // still-active job was started for at least this width.
        if (!force) {
            val bitmap = current?.bitmap
            if ((bitmap?.width ?: 0) >= width) return
            val pending = loadJob
            if (pending != null && pending.isActive && thumbnailSize >= width) return
        }
        // The older job is cancelled before a new request so only one load per cell is in flight.
        loadJob?.cancel()
        loadJob = null
        thumbnailSize = width
        val cached = adapter.actions.getCover(adapter.resources, notebook, width)
        // A cache hit is shown at once; a miss sets null, clearing any cover left from the
        // previous notebook.
        cover.setImageDrawable(cached)
        if (cached == null) {
            loadJob = adapter.scope.launch(block = LoadDrawableCoroutine(adapter, notebook, width, this@PageViewHolder))
        }
    }

    fun applyLayoutSizes() {
        // Same dp width as in loadThumbnail, before the density scale.
        val desired = minOf(
            maxOf(adapter.widthDp - 10.0, 0.0), adapter.widthDp / 1.0571428571428572
        ).toFloat()
        // Left padding shrinks by a fixed share of the image width and right padding takes the
        // rest, so left plus image plus right equals widthDp; with widthDp 100 the image gets 90
        // dp.
        val padding = BookShelfView.edgePadding(adapter) - desired * 0.057142857f
        cover.setPadding(
            adapter.dpToPx(padding),
            adapter.dpToPx(5.0f),
            adapter.dpToPx(adapter.widthDp - desired - padding),
            0
        )
        val coverHeight = adapter.dpToPx(adapter.widthDp * 1.5f)
        // Layout params are reassigned only when a value changes, since each reassignment requests
        // a new layout pass.
        if (cover.layoutParams.height != coverHeight) {
            val lp = cover.layoutParams
            lp.height = coverHeight
            cover.layoutParams = lp
        }
        title.setPadding(
            adapter.dpToPx(BookShelfView.edgePadding(adapter)),
            adapter.dpToPx(8.0f),
            adapter.dpToPx(BookShelfView.edgePadding(adapter)),
            0
        )
        val lp = badge.layoutParams as FrameLayout.LayoutParams
        if (lp.leftMargin != adapter.dpToPx(BookShelfView.edgePadding(adapter))) {
            lp.leftMargin = adapter.dpToPx(BookShelfView.edgePadding(adapter))
            badge.layoutParams = lp
        }
    }

    fun updateState() {
        moreButton.visibility = if (adapter.dragEnabled) View.GONE else View.VISIBLE
        cover.isClickable = !adapter.dragEnabled
        // In reorder mode the row announces the notebook name followed by the reorder hint;
        // otherwise the description is cleared.
        row.contentDescription = if (adapter.dragEnabled) {
            Helpers.concatThree(item?.name, ", ", adapter.strings.get("reorderHint"))
        } else null
    }
}
