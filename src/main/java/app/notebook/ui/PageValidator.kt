/*
 * Validates notebook pages one at a time through the native layout engine. A running count starts
 * from the layout stream's page count, and each page must carry the next index in the sequence. A
 * page is counted only once the native response contains no error. close releases the stream.
 */
package app.notebook.ui

import android.content.Context
import app.notebook.DiaryFileResolver
import dev.obtafen.core.NativeLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import notebook.ElementList
import notebook.LayoutSettings
import notebook.ByteBlock
import notebook.LayoutStream
import org.json.JSONObject

private const val MAX_PAGE_COUNT = 5000

/**
 * Owns native layout validation for one open notebook.
 */
class PageValidator(
    context: Context,
    val document: DiaryFileResolver,
    val settings: LayoutSettings,
    private val store: MediaCache = MediaCache(
        context = context,
        local = false
    ),
    internal val strict: Boolean = false,
    shared: ByteBlock? = null
) : AutoCloseable {
    internal val cursor = LayoutStream(shared)
    private var pageCount = cursor.pageCount

    override fun close() {
        cursor.close()
    }

    fun getStore(): MediaCache = store

    suspend fun loadPage(index: Int): Any? = withContext(Dispatchers.Default) {
        SnapshotLambda(index, this@PageValidator).invoke(this)
    }

    internal fun validatePage(page: ElementList) {
        // In strict mode, once pageCount reaches 5000, every further call throws before any native
        // work is done.
        if (strict && pageCount >= MAX_PAGE_COUNT) {
            throw IllegalArgumentException("page-limit-exceeded")
        }
        // Enforces order: with 3 pages already counted, only a page whose readIndex is 3 passes. A
        // rejected page leaves the count unchanged, so the same index is expected again.
        require(page.readIndex() == pageCount) { "invalid-page-index" }
        val request = JSONObject()
            .put("operation", "validate-page")
            .put("page", page.root)
            .toString()
        val response = NativeLayout.INSTANCE.execute(request.toByteArray(Charsets.UTF_8))
            ?: error("layout-allocation-failed")
        val result = JSONObject(String(response, Charsets.UTF_8))
        if (result.has("error")) throw IllegalArgumentException(result.getString("error"))
        pageCount += 1
    }
}
