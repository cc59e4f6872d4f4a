package app.notebook.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter for the shelf's books: binds the title, entry count and cover of each book and
 * cancels a row's cover load when it is recycled.
 */
class ShelfAdapter(
    private val shelf: BookShelfView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = shelf.books.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PageViewHolder(shelf)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates PageViewHolder.
        val page = holder as PageViewHolder
        val entry = shelf.books[position]
        page.applyLayoutSizes()
        // Read before reassigning, because the reload check compares the old item with the new
        // one.
        val previousItem = page.item
        page.item = entry
        page.row.tag = entry.id
        page.title.text = entry.name
        // A book with no count shows an empty badge.
        val count = shelf.counts[entry.id]
        page.badge.text = count?.let { shelf.strings.formatCount(it, "entries") } ?: ""
        page.cover.contentDescription = entry.name
        page.cover.usesLightCover = entry.cover.normalized().isLightColorway()
        // Reload the cover only when the cover or its image changed, or when an empty cover
        // now shows a different book.
        val contentChanged = previousItem?.cover != entry.cover ||
            previousItem?.pageOptions?.thumbnail != entry.pageOptions.thumbnail ||
            (page.cover.drawable == null && previousItem?.id != entry.id)
        // Rebinding the same book with an unchanged cover and thumbnail passes false.
        page.loadThumbnail(contentChanged)
        page.updateState()
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val page = holder as PageViewHolder
        // Cancelled first so a pending load stops before the row is reused.
        page.loadJob?.cancel()
        page.loadJob = null
        page.item = null
        // Clearing the drawable makes the null-drawable check force a reload when another book
        // binds here.
        page.cover.setImageDrawable(null)
    }
}
