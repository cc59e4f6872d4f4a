/*
 * Exports a notebook by turning its entries, one at a time, into page element lists and wrapping
 * them in a NotebookDocument for VideoPageRenderer to draw. export first reports an empty
 * document, then loads entries and checks their ids and size limits. It passes each entry to a
 * PageValidator on the IO dispatcher and reports progress in throttled batches. A final
 * PageCollector pass follows, and one MediaCache is shared by the validator and every renderer.
 */
package app.notebook.ui

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import app.notebook.DiaryFileResolver
import dev.obtafen.core.NativeLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import notebook.ElementList
import notebook.LayoutSettings
import notebook.Notebook
import notebook.NotebookDocument
import notebook.NotebookEntry
import notebook.ReadingNoticeRepository
import org.json.JSONObject

class BookExporter(
    private val context: Context,
    private val book: Notebook,
    private val repository: ReadingNoticeRepository,
    private val mediaStore: DiaryFileResolver?,
    val settings: LayoutSettings,
    private val palette: PaperPalette,
    private val closedCover: Bitmap?,
    private val openCover: Bitmap
) {
    private val cache = MediaCache(context)

    /** The media cache the export's pages load their images through (the preview keeps it). */
    val imageLoader: MediaCache get() = cache

    /**
     * onProgress receives a renderer, whether the export is finished, and the entry total, which
     * is 0 for the first report of the empty document.
     */
    suspend fun export(
        onProgress: (VideoPageRenderer, done: Boolean, total: Int) -> Unit
    ) {
        var document = withContext(Dispatchers.IO) { EmptyPageSource(this@BookExporter)() as NotebookDocument }
        currentCoroutineContext().ensureActive()
        onProgress(renderer(document, emptyList()), false, 0)

        // When headers exist, they fix the count and each summary is fetched by index; otherwise
        // all summaries are loaded up front.
        val headers = repository.loadHeader(book.id)
        val summaries = if (headers == null) repository.collectSummaries(book.id) else emptyList()
        val total = headers?.size ?: summaries.size
        if (total <= 0) throw IllegalArgumentException("export-empty")
        if (total > 10000) throw IllegalArgumentException("entry-limit-exceeded")

        val validator: PageValidator? = mediaStore?.let { store -> PageValidator(
            context,
            store,
            settings,
            cache
        ) }
        val entries = ArrayList<NotebookEntry>()
        val pages = ArrayList<ElementList>()
        val ids = LinkedHashSet<String>()
        var blockCount = 0
        var lastProgress = 0L
        var progressPages = 0

        try {
            repeat(total) { i ->
                currentCoroutineContext().ensureActive()
                val entry = headers?.get(i)
                    ?.let { repository.fetchSummary(it.id) }
                    ?: summaries[i]
                // Ids must be non-empty and unique across the export; a repeated id makes add
                // return false, so require throws.
                require(entry.id.isNotEmpty() && ids.add(entry.id)) { "duplicate-or-empty-entry-id" }
                blockCount += entry.blocks.size
                require(blockCount <= 100000) { "block-limit-exceeded" }

                if (validator != null) {
                    // Schema 1 documents with list media need a fresh layout from the native engine
                    if (document.json.getInt(
                            "schemaVersion"
                        ) == 1 && entry.blocks.any { it.list != null }
                    ) {
                        // Builds an empty layout model tagged with a profile id and runs it
                        // through NativeLayout; the result replaces the working document unless it
                        // has an error field.
                        val layout = A5PageRenderer.buildLayoutModel(
                            emptyList(),
                            emptyMap(),
                            settings,
                            null
                        )
                            .toJson()
                            .put("profileID", "a5-plain-list-media-v2")
                            .toString()
                            .toByteArray(Charsets.UTF_8)
                        val booklet = NativeLayout.INSTANCE.execute(layout)
                            ?.toString(Charsets.UTF_8)
                            ?: throw IllegalStateException("layout-allocation-failed")
                        val object2 = JSONObject(booklet)
                        if (object2.has("error")) throw IllegalArgumentException(object2.getString("error"))
                        document = NotebookDocument(booklet)
                    }
                    pages += withContext(Dispatchers.IO) { BookExportLambda(validator, entry).invoke(this) }
                } else {
                    cache.prepareMedia(listOf(entry), requireNotNull(mediaStore), fileBased = false)
                }

                require(pages.size <= 5000) { "page-limit-exceeded" }
                // After each entry the cache must hold no pending entries, or the export stops
                // with export-missing-media.
                require(cache.entries.isEmpty()) { "export-missing-media" }
                entries += entry
                val now = SystemClock.uptimeMillis()
                // Progress is reported on the first page growth, after 8 or more new pages, or
                // after 150 ms; e.g. with the last report at 10 pages, 15 pages after 100 ms is
                // skipped but 18 is reported.
                if (validator != null && pages.size > progressPages && (progressPages == 0 || pages.size - progressPages >= 8 || now - lastProgress >= 150)) {
                    onProgress(renderer(NotebookDocument(document.json, pages.toList()), entries), false, total)
                    progressPages = pages.size
                    lastProgress = now
                }
                yield()
            }

            requireNotNull(validator)
            // Pages gathered after the loop are appended, so the page limit is checked again on
            // the combined list.
            pages += withContext(Dispatchers.IO) { PageCollector(this, validator)() }
            val finalDocument = NotebookDocument(document.json, pages.toList())
            require(finalDocument.pages.size <= 5000) { "page-limit-exceeded" }
            currentCoroutineContext().ensureActive()
            onProgress(renderer(finalDocument, entries), true, total)
        } finally {
            // Closing in finally also releases the validator on cancellation and on any thrown
            // limit.
            validator?.close()
        }
    }

    /**
     * The entries are copied, so later additions in export leave a renderer that was already
     * handed out unchanged.
     */
    fun renderer(document: NotebookDocument, entries: List<NotebookEntry>) =
        VideoPageRenderer(context, book, document, cache, palette, closedCover, openCover, entries.toList())
}
