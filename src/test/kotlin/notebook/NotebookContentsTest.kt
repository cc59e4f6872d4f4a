/*
 * Seeds the app database with three entries, writes each entry's backup, then loads the nb-travel
 * notebook through a NotebookCache over NotebookUtils.repository(). The tests check three things:
 * the blocks built from each entry's saved HTML, DayGroupedContents' ordering, titles and per-day
 * counts, and the loadPages search. The Diary table is emptied before each seeding so that rows
 * from other tests never appear.
 */
package notebook

import app.bridge2.DiaryRepository
import app.diary.sync.LocalFileHelper
import app.feature.AppBridge
import app.notebook.NotebookUtils
import com.lp.diary.time.lock.database.table.Diary
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A notebook's entries as the reader loads them (NotebookCache over the app's repository): the blocks
 * made from each entry's saved text, the contents grouped by day, and the contents search.
 */
@RunWith(RobolectricTestRunner::class)
class NotebookContentsTest {

    /**
     * Milliseconds in a day. Entry times are epoch milliseconds, so 3 * day falls on the fourth
     * day after the epoch in UTC.
     */
    private val day = 86_400_000L
    private lateinit var cache: NotebookCache

    @Before
    fun threeEntriesInTravel() {
        // Deletes every Diary row before inserting, so each test sees exactly these three entries.
        val dao = AppBridge.getDatabase().apply { openHelper.writableDatabase.execSQL("DELETE FROM Diary") }.diaryDao()
        listOf(
            Triple("Harbour", "<p>Boats at dawn</p><ul><li>map</li><li>tickets</li></ul>", 3 * day),
            Triple("", "<p>Lanes and a bakery</p><ol><li><input type=\"checkbox\" checked>pack bag</li><li><input type=\"checkbox\">buy bread</li></ol>", day),
            Triple("Beach", "<p>Sand</p><img src=\"Pic_1.jpg\"><p>Waves</p>", 3 * day + 3_600_000L),
        ).forEachIndexed { i, (title, html, time) ->
            val entry = Diary(
                uuid = "e$i", title = title, smallContent = title, richContent = html, createTime = time, lastUpdateTime = time,
                showTime = time, globalTextSize = 16, globalTextColor = "#000000", globalLineSpaceScale = 1.2f,
                globalTextSpaceScale = 1.0f, globalAlignGravity = 0, labIds = "", weatherIds = "", moodIds = "",
                noteBookIds = if (i == 0) "nb-work_nb-travel" else "nb-travel", bgId = "", textNum = 5, status = 1
            )
            // Entry e0 belongs to both nb-work and nb-travel through its joined ids, so it must
            // still be loaded for nb-travel.
            dao.insertDiary(entry)
            // The backup is keyed by the database row id found by uuid. single() requires exactly
            // one row per uuid.
            LocalFileHelper.saveDiaryBackup(entry, DiaryRepository.findByUuid(dao, entry.uuid).single().id!!.toLong()).onSuccess()
        }
        cache = NotebookCache(NotebookUtils.repository(), "nb-travel", CoroutineScope(Dispatchers.Default))
    }

    /**
     * Loads on the IO dispatcher and keys the entries by id, which here is the uuid, for example
     * "e0".
     */
    private fun entries() = runBlocking(Dispatchers.IO) { cache.loadEntries() }.associateBy { it.id }

    @Test
    fun paragraphsListsAndPicturesBecomeBlocks() {
        val entries = entries()
        assertEquals(setOf("e0", "e1", "e2"), entries.keys)

        val harbour = entries.getValue("e0").blocks
        assertEquals(listOf("Boats at dawn", "map", "tickets"), harbour.map { it.text })
        // A block's id is the entry id and the block's position, so the three blocks of e0 are
        // e0:0, e0:1 and e0:2.
        assertEquals(listOf("e0:0", "e0:1", "e0:2"), harbour.map { it.id })
        // The paragraph has no list. Each li of the ul becomes a BULLET item.
        assertEquals(listOf(null, NotebookListItem.Kind.BULLET, NotebookListItem.Kind.BULLET), harbour.map { it.list?.kind })
        // items of one list share its id
        assertEquals(1, harbour.mapNotNull { it.list?.listID }.distinct().size)

        val lanes = entries.getValue("e1").blocks.mapNotNull { it.list }
        // A checkbox input with checked becomes a CHECKBOX item with checked true. The one without
        // it becomes checked false.
        assertEquals(listOf(NotebookListItem.Kind.CHECKBOX to true, NotebookListItem.Kind.CHECKBOX to false), lanes.map { it.kind to it.checked })

        val beach = entries.getValue("e2").blocks
        // The img becomes a media block between the two paragraph blocks.
        assertEquals(listOf(false, true, false), beach.map { it.isMedia })
        // The image's resource id is diary/, then the entry uuid, then the img src.
        assertEquals("diary/e2/Pic_1.jpg", beach[1].resourceID)
    }

    @Test
    fun theContentsListEntriesByDayOldestFirst() {
        // UTC is passed so that the day boundaries don't depend on the machine's time zone.
        val contents = DayGroupedContents(entries().values.toList(), TimeZone.getTimeZone("UTC"))

        // Entries are sorted by time: e1 at one day, e0 at three days, and e2 one hour later on
        // that same day.
        assertEquals(listOf("e1", "e0", "e2"), contents.items.map { it.entry.id })
        assertEquals(listOf("1970-01-02", "1970-01-04", "1970-01-04"), contents.items.map { it.day })
        // an untitled entry is listed under its first line
        assertEquals(listOf("Lanes and a bakery", "Harbour", "Beach"), contents.items.map { it.title })
        // The body joins the entry's text blocks with newlines and leaves out the image block.
        assertEquals("Sand\nWaves", contents.items[2].body)
        // Each day maps to the number of entries listed under it.
        assertEquals(mapOf("1970-01-02" to 1, "1970-01-04" to 2), contents.itemsByDay)
    }

    @Test
    fun theContentsSearchFindsEntriesByTheirText() {
        var found = emptyList<String>()
        // The callback may be called more than once, so only the final call, with done true, is
        // kept. "bread" appears only in e1, in the item "buy bread".
        runBlocking(Dispatchers.IO) { cache.loadPages("bread") { items, done -> if (done) found = items.map { it.entry.id } } }
        assertEquals(listOf("e1"), found)

        // An empty query gives all three entries. They are compared as a set, so their order isn't
        // checked here.
        runBlocking(Dispatchers.IO) { cache.loadPages("") { items, done -> if (done) found = items.map { it.entry.id } } }
        assertEquals(setOf("e0", "e1", "e2"), found.toSet())
    }
}
