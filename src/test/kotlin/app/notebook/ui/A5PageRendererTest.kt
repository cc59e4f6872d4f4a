package app.notebook.ui

import android.graphics.Bitmap
import notebook.ElementList
import notebook.LayoutSettings
import notebook.NotebookEntry
import notebook.ReadingAnchor
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The page rules around the layout engine: the text lines handed to it as layout input, the font scale it
 * is given, and how the reader finds the page of a reading anchor in the pages it sends back.
 */
@RunWith(RobolectricTestRunner::class)
class A5PageRendererTest {

    /** A page as the engine describes it: where it starts, and its body runs and media. */
    private fun page(index: Int, entry: String, block: Int, offset: Int, vararg runs: JSONObject) = ElementList(
        JSONObject().put("index", index)
            .put("anchor", JSONObject().put("entryID", entry).put("blockIndex", block).put("utf16Offset", offset))
            .put("elements", JSONArray(runs.toList()))
    )

    private fun body(entry: String, block: Int, offset: Int, length: Int) = JSONObject().put("kind", "text")
        .put("entryID", entry).put("blockIndex", block).put("role", "body").put("offset", offset).put("length", length)

    private fun media(entry: String, block: Int) = JSONObject().put("kind", "media").put("entryID", entry).put("blockIndex", block)

    @Test
    fun theReadingAnchorOpensThePageHoldingIt() {
        val entries = listOf("harbour", "town").map { NotebookEntry(it, it, 0L, emptyList(), null, null, null) }
        val pages = A5PageRenderer.buildPages(
            entries,
            listOf(
                page(0, "harbour", 0, 0, body("harbour", 0, 0, 120)),
                page(1, "harbour", 0, 120, body("harbour", 0, 120, 80), media("harbour", 1)),
                page(2, "town", 0, 0, body("town", 0, 0, 50), body("town", 2, 0, 30)),
            ),
            PaperPalette.NATURAL, MediaCache(RuntimeEnvironment.getApplication()), { null },
        )

        assertEquals(0, A5PageRenderer.findPageIndex(pages, null))
        assertEquals(1, A5PageRenderer.findPageIndex(pages, ReadingAnchor("harbour", 0, 150)))
        assertEquals(0, A5PageRenderer.findPageIndex(pages, ReadingAnchor("harbour", 0, 119)))
        // a picture is found at any offset
        assertEquals(1, A5PageRenderer.findPageIndex(pages, ReadingAnchor("harbour", 1, 999)))
        // a block no page holds: the last page of that entry starting before it
        assertEquals(2, A5PageRenderer.findPageIndex(pages, ReadingAnchor("town", 1, 10)))
        // an entry no longer in the notebook: the first page
        assertEquals(0, A5PageRenderer.findPageIndex(pages, ReadingAnchor("gone", 0, 0)))
    }

    @Test
    fun thePageActionDrawsItsPicturesFromTheMediaSource() {
        val picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        val asked = mutableListOf<Any?>()
        val page = page(0, "harbour", 1, 0, media("harbour", 1).put("resourceID", "boats.jpg")
            .put("rect", JSONArray(listOf(20_000, 30_000, 80_000, 60_000))))

        val rendered = ActionDispatcher(page, PaperPalette.NATURAL) { id -> asked.add(id); picture }.invoke()

        assertTrue(rendered is Bitmap)
        assertEquals(listOf("boats.jpg"), asked)
    }

    @Test
    fun textIsWrappedIntoLinesThatKeepTheirSourceOffsets() {
        val text = "Boats at dawn\r\n" + "The harbour was quiet and the gulls circled the old fish market for a long time. ".repeat(3)
        val lines = A5PageRenderer.wrapLines(text, 12f, "body", 0f)

        // one line per paragraph at least (how far a paragraph wraps depends on the host's font metrics)
        assertTrue(lines.size >= 2)
        assertEquals("Boats at dawn", lines[0].text)
        // the CRLF counts for two source characters
        assertEquals(15, lines[0].length)
        lines.zipWithNext().forEach { (a, b) -> assertEquals(a.offset + a.length, b.offset) }
        assertEquals(text.length, lines.last().offset + lines.last().length)
        assertTrue(lines.all { it.width in 1..120_000 && it.fontID == "body" })
        assertEquals(emptyList<Any>(), A5PageRenderer.wrapLines(" \n ", 12f, "body", 0f))
    }

    @Test
    fun theReadingFontScaleIsKeptWithinItsRange() {
        assertEquals(1.6, LayoutSettings(readingFontScale = 2.0).clampedFontScale(), 0.0)
        assertEquals(0.85, LayoutSettings(readingFontScale = 0.5).clampedFontScale(), 0.0)
        assertEquals(1.2, LayoutSettings(readingFontScale = 1.2).clampedFontScale(), 0.0)
        assertEquals(1.0, LayoutSettings(readingFontScale = Double.NaN).clampedFontScale(), 0.0)
    }
}
