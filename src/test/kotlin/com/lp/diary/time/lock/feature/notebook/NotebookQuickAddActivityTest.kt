/*
 * Sets up the notebook Travel and five diary entries before each test. It then drives
 * NotebookActivity's shelf to "Manage entries" and builds the NotebookQuickAddActivity that the
 * shelf starts. One test adds three entries and checks the rows' notebook ids and the counts on
 * the page and the shelf. The other applies the Calm mood filter. Entry i gets uuid "entry-i" and
 * the i-th title, and listed and inTravel rely on that.
 */
package com.lp.diary.time.lock.feature.notebook

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import app.bridge2.DiaryRepository
import app.diary.model.NoteBookSettings
import app.diary.sync.LocalFileHelper
import app.feature.AppBridge
import com.lp.diary.time.lock.database.table.Diary
import java.time.Duration
import mood.loader.MoodLoaderManager
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Entries added to the notebook "Travel" through its "Manage entries" page, and that page's mood filter. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp") // tall enough that all five rows are laid out
class NotebookQuickAddActivityTest {

    /**
     * Index order fixes each entry's uuid, mood and times. listed returns titles in this order
     * rather than screen order, so it checks which rows show, not how they are sorted.
     */
    private val titles = listOf("Harbour", "Old town", "Museum", "Beach", "Train")
    private lateinit var calm: String

    private fun waitFor(what: String, condition: () -> Boolean) = com.lp.diary.time.lock.waitFor(what, step = Duration.ofMillis(50), condition = condition)


    /** Five entries saved as the app saves them (row and backup file); the first two are calm, the first is in "Work". */
    @Before
    fun fiveEntriesAndTravel() {
        val database = AppBridge.getDatabase()
        // Both tables are emptied so that Travel is the shelf's only child (the childCount 1 wait)
        // and these five rows are the only entries.
        database.openHelper.writableDatabase.apply { execSQL("DELETE FROM NoteBookSettings"); execSQL("DELETE FROM Diary") }
        database.dataHolder().insertNoteBook(NoteBookSettings("nb-travel", "Travel", "", 1, 1_000L, 1, null))
        // first throws if the cache has no mood named Calm, so setup fails before any entry is
        // written.
        calm = MoodLoaderManager.getMoodsFromCache().first { it.name == "Calm" }.uuid
        val dao = database.diaryDao()
        titles.forEachIndexed { i, title ->
            val entry = Diary(
                uuid = "entry-$i", title = title, smallContent = "$title day", richContent = "<p>$title day</p>",
                createTime = 1_000_000L + i, lastUpdateTime = 1_000_000L + i, showTime = 1_000_000L + i, globalTextSize = 16,
                globalTextColor = "#000000", globalLineSpaceScale = 1.2f, globalTextSpaceScale = 1.0f, globalAlignGravity = 0,
                labIds = "", weatherIds = "", moodIds = if (i < 2) calm else "", noteBookIds = if (i == 0) "nb-work" else "", bgId = "", textNum = 9, status = 1
            )
            dao.insertDiary(entry)
            // The backup needs the id the DAO assigned, so the row is read back by uuid. single
            // fails unless exactly one row matches.
            LocalFileHelper.saveDiaryBackup(entry, DiaryRepository.findByUuid(dao, entry.uuid).single().id!!.toLong()).onSuccess()
        }
    }

    /** The shelf's menu of Travel, "Manage entries": the page NotebookActivity starts for it. */
    private fun openManageEntries(): Pair<ActivityController<NotebookActivity>, NotebookQuickAddActivity> {
        val controller = Robolectric.buildActivity(NotebookActivity::class.java).setup()
        val shelf = controller.get()
        waitFor("Travel on the shelf") { shelf.screen?.shelfView?.childCount == 1 }
        // A long press on the only shelf child, Travel, opens its menu.
        shelf.screen!!.shelfView!!.getChildAt(0).performLongClick()
        waitFor("the notebook menu") { ShadowDialog.getLatestDialog()?.window?.decorView?.find("Manage entries") != null }
        ShadowDialog.getLatestDialog().window!!.decorView.find("Manage entries")!!.performClick()
        // Robolectric records the started activity without launching it, so the page is built from
        // the recorded intent.
        val intent = shadowOf(shelf).nextStartedActivity
        val page = Robolectric.buildActivity(NotebookQuickAddActivity::class.java, intent).setup().get()
        waitFor("the entries") { !page.searching && page.window.decorView.find("Harbour") != null }
        return controller to page
    }

    private fun listed(page: NotebookQuickAddActivity) = titles.filter { page.window.decorView.find(it) != null }

    /**
     * Notebook ids are joined by '_', so "nb-work_nb-travel" counts as in Travel. The titles are
     * sorted, which gives Harbour, Museum, Old town.
     */
    private fun inTravel() = titles.indices.map { AppBridge.getDatabase().diaryDao().getByUuid("entry-$it").single() }
        .filter { it.noteBookIds.split('_').contains("nb-travel") }.map { it.title }.sorted()

    @Test
    fun threeEntriesAreAddedToTravel() {
        val (shelf, page) = openManageEntries()
        assertEquals(titles, listed(page))
        // every available entry starts ticked: untick two, then add the other three
        (page.window.decorView.find("Beach") as CheckBox).performClick()
        (page.window.decorView.find("Train") as CheckBox).performClick()
        // The label counts ticked rows: five minus the two unticked gives "Add 3".
        page.window.decorView.find("Add 3")!!.performClick()

        waitFor("the three entries in Travel") { inTravel().size == 3 }
        assertEquals(listOf("Harbour", "Museum", "Old town"), inTravel())
        // entry-0 keeps nb-work, and nb-travel is appended after an underscore.
        assertEquals("nb-work_nb-travel", AppBridge.getDatabase().diaryDao().getByUuid("entry-0").single().noteBookIds)
        waitFor("the saved feedback") { page.window.decorView.find("3 added") != null }
        // Of five entries, three are now included, which leaves two available.
        waitFor("the tabs counted again") { page.includedTab.text.toString() == "Included 3" && page.availableTab.text.toString() == "Available 2" }
        // back on the shelf, Travel counts its entries again
        page.finish()
        // The shelf is paused and resumed, as on returning to it, before the wait for its count.
        shelf.pause().resume()
        waitFor("Travel with 3 entries") { shelf.get().window.decorView.find("3 entries") != null }
    }

    @Test
    fun theMoodFilterListsOnlyTheCalmEntries() {
        val (_, page) = openManageEntries()
        page.window.decorView.find("Moods")!!.performClick()
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        sheet.find("Calm")!!.performClick()
        sheet.find("Done")!!.performClick()

        // Only entry-0 and entry-1 carry Calm, which gives Harbour and Old town. The wait also
        // requires the search to have finished.
        waitFor("the filtered list") { !page.searching && listed(page) == listOf("Harbour", "Old town") }
        assertEquals(setOf(calm), page.selections.getValue("moods"))
        assertEquals("Filtered entries · 2 entries", page.resultLabel.text.toString())
    }
}
