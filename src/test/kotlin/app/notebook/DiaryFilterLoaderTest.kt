/*
 * Exercises DiaryFilterLoader against the app's database under Robolectric. Before each test, the
 * tables are filled with four entries and three named places, and the notebook quick-add screen is
 * opened to serve as the loader's page. Each check builds a loader with one mix of query, match
 * mode, place ids, favourites flag and date range, runs it on the IO dispatcher, and reads the
 * triple it returns: all entries, the filtered entries, and the options offered for each filter
 * key. Teardown closes the screen and empties both tables.
 */
package app.notebook

import android.content.Intent
import app.feature.AppBridge
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.location.LocationSnapshot
import com.lp.diary.time.lock.feature.location.NamedPlace
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** The filters of the notebook's "Manage entries" page, as its search runs them (DiaryFilterLoader). */
@RunWith(RobolectricTestRunner::class)
class DiaryFilterLoaderTest {

    /**
     * One day in milliseconds, so every show time, creation time and date bound below is a whole
     * number of days.
     */
    private val day = 86_400_000L
    private lateinit var screen: ActivityController<NotebookQuickAddActivity>
    private val page get() = screen.get()

    /**
     * Only uuid, show time, place ids, favourite time and text vary between entries. Text defaults
     * to the uuid, and every entry is created on day 10.
     */
    private fun entry(uuid: String, showTime: Long, placeIds: String = "", favoriteTime: Long = 0L, text: String = uuid) = Diary(
        uuid = uuid, title = uuid, smallContent = text, richContent = "<p>$text</p>", createTime = 10 * day, lastUpdateTime = 10 * day,
        showTime = showTime, globalTextSize = 16, globalTextColor = "#000000", globalLineSpaceScale = 1.2f, globalTextSpaceScale = 1.0f,
        globalAlignGravity = 0, labIds = "", weatherIds = "", moodIds = "", noteBookIds = "", bgId = "", textNum = 4, status = 1,
        placeIds = placeIds, favoriteTime = favoriteTime
    )

    @Before
    fun entriesAtPlaces() {
        val database = AppBridge.getDatabase()
        // Removes entries left by an earlier test, since the database outlives a single test.
        database.openHelper.writableDatabase.execSQL("DELETE FROM Diary")
        // Nothing uses p3, so it must not appear among the offered place options.
        listOf("p1" to "Harbour", "p2" to "Station", "p3" to "Never used").forEach { (id, name) ->
            database.locationDao().upsertPlace(NamedPlace(id, name, LocationSnapshot(), false, 10L))
        }
        // Harbour sits at day 1 in p1, both at day 2 in p1 and p2 (a favourite), station at day 3
        // in p2 with its own text, and home has no show time.
        listOf(
            entry("harbour", 1 * day, placeIds = "p1"),
            entry("both", 2 * day, placeIds = "p1_p2", favoriteTime = 5L),
            entry("station", 3 * day, placeIds = "p2", text = "train to the coast"),
            entry("home", -1L),
        ).forEach { database.diaryDao().insertDiary(it) }
        val intent = Intent(RuntimeEnvironment.getApplication(), NotebookQuickAddActivity::class.java)
            .putExtra("quick_add_notebook_id", "nb-travel").putExtra("quick_add_notebook_name", "Travel")
        screen = Robolectric.buildActivity(NotebookQuickAddActivity::class.java, intent).setup()
    }

    /**
     * The database is one per process: entries whose uuids are no UUIDs (as the app never writes
     * them) would fail a later test's backup of all entries, which reads each entry's review folder.
     */
    @After
    fun closeAndClear() {
        screen.pause().stop().destroy()
        AppBridge.getDatabase().openHelper.writableDatabase.apply { execSQL("DELETE FROM Diary"); execSQL("DELETE FROM NamedPlace") }
    }

    /**
     * Passes the place ids under the "places" key. The loader reads the database, so it runs
     * blocking on the IO dispatcher.
     */
    private fun load(query: String = "", matchAll: Boolean = false, places: Set<String> = emptySet(), favorites: Boolean = false, from: Long? = null, to: Long? = null) =
        runBlocking(Dispatchers.IO) { DiaryFilterLoader(page, query, matchAll, mapOf("places" to places), favorites, from, to).load() }

    @Test
    fun placesMatchAnyOrAllAndOnlyUsedPlacesAreOffered() {
        val (all, _, options) = load()
        assertEquals(4, all.size)
        // Only places that some entry uses are offered, so p3 is left out.
        assertEquals(setOf("Harbour", "Station"), options.getValue("places").map { it.name }.toSet())

        // In match-any mode, an entry qualifies through either place, which gives three entries;
        // home has no place at all.
        assertEquals(setOf("harbour", "both", "station"), load(places = setOf("p1", "p2")).second.map { it.uuid }.toSet())
        // In match-all mode, only the entry holding both p1 and p2 remains.
        assertEquals(listOf("both"), load(places = setOf("p1", "p2"), matchAll = true).second.map { it.uuid })
        assertEquals(setOf("harbour", "both"), load(places = setOf("p1"), matchAll = true).second.map { it.uuid }.toSet())
    }

    @Test
    fun favoritesDatesAndWordsNarrowTheList() {
        // Only "both" has a non-zero favourite time.
        assertEquals(listOf("both"), load(favorites = true).second.map { it.uuid })
        // from is inclusive, to exclusive; an unset show time counts as the creation time
        assertEquals(setOf("both", "station"), load(from = 2 * day, to = 4 * day).second.map { it.uuid }.toSet())
        // Home's missing show time falls back to its day-10 creation time, which is at or after
        // day 9; the others lie at days 1 to 3.
        assertEquals(listOf("home"), load(from = 9 * day).second.map { it.uuid })
        // Both words appear in station's text, in the opposite order.
        assertEquals(listOf("station"), load(query = "coast train").second.map { it.uuid })
    }

    @Test
    fun aQueryOfOnlySpacesAddsNoEntriesToTheMatchAnyPlaces() {
        // A blank query matches nothing on its own, so the result is the same as filtering on p1
        // alone.
        assertEquals(setOf("harbour", "both"), load(query = "   ", places = setOf("p1")).second.map { it.uuid }.toSet())
    }
}
