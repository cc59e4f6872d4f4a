/*
 * Opens a fresh AppDatabase before each test by clearing the cached instance, and closes it
 * afterwards. Each test then drives one DAO directly: the mood DAO for ordering, status filtering,
 * the maximum sort number, updates and the observed flow, and the notebook DAO for ordering,
 * lookups and updates.
 */
package com.lp.diary.time.lock.database

import android.app.Application
import app.diary.model.MoodInfo
import app.diary.model.NoteBookSettings
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Moods and notebooks saved and read back through the DAOs the database hands out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MoodAndNotebookStorageTest {
    private lateinit var database: AppDatabase

    @Before
    fun open() {
        AppDatabase.instance = null
        database = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
    }

    @After
    fun close() {
        database.close()
        com.lp.diary.time.lock.ProcessState.sameDatabase()
    }

    /**
     * Only uuid, name, sortNum and status change between calls; the first argument is null and
     * every other field is fixed.
     */
    private fun mood(uuid: String, name: String, sortNum: Int, status: Int) =
        MoodInfo(null, name, sortNum, 1_000L, uuid, status, 2f, 1, "line_core_mood_1", "#FFAA00")

    @Test
    fun moodsAreSavedSortedFilteredByStatusAndUpdated() {
        val dao = database.moodDataAccess()
        // On an empty table the maximum sort number comes back as null, not zero.
        assertNull(dao.findMaxSortNum())
        dao.insertMood(mood("calm", "Calm", 2, 1))
        dao.insertMood(mood("tired", "Tired", 1, 1))
        dao.insertMood(mood("gone", "Gone", 3, 0))

        // The moods were inserted out of order (calm 2, tired 1, gone 3). loadAllMoods returns
        // them by sortNum ascending and keeps the status-0 mood, while loadActiveMoods leaves that
        // mood out.
        assertEquals(listOf("tired", "calm", "gone"), dao.loadAllMoods().map { it.uuid })
        assertEquals(listOf("tired", "calm"), dao.loadActiveMoods().map { it.uuid })
        assertEquals(3, dao.findMaxSortNum())
        assertNull(dao.findActiveMoodByUuid("gone"))

        // The mood is read back from the database before it is edited, so the object given to
        // updateMood is the stored row.
        val calm = dao.findActiveMoodByUuid("calm")!!
        calm.name = "Serene"
        dao.updateMood(calm)
        assertEquals("Serene", dao.loadMoodsByUuid("calm").single().name)

        // first() takes the flow's current emission. The cast is needed because the elements are
        // checked one by one as MoodInfo below.
        val observed = runBlocking { dao.observeActiveMoods().first() as List<*> }
        assertEquals(listOf("tired", "calm"), observed.map { (it as MoodInfo).uuid })
    }

    @Test
    fun notebooksAreSavedInSortOrderAndUpdated() {
        val dao = database.dataHolder()
        // The row with sortNum 2 goes in before the row with sortNum 1, so the listing check shows
        // sort order rather than insertion order. The second row carries a properties string to
        // read back.
        dao.insertNoteBook(NoteBookSettings("nb-2", "Travel", "color_1", 2, 10L, 1, null))
        dao.insertNoteBook(NoteBookSettings("nb-1", "Work", "color_0", 1, 10L, 1, "{\"k\":1}"))

        assertEquals(listOf("nb-1", "nb-2"), dao.listNoteBooks().map { it.uuid })
        assertEquals("{\"k\":1}", dao.getNoteBook("nb-1")!!.properties)
        assertNull(dao.getNoteBook("missing"))

        // Uses the same uuid as the row inserted as nb-2, so this call changes that row's name.
        dao.updateNoteBook(NoteBookSettings("nb-2", "Trips", "color_1", 2, 20L, 1, null))
        assertEquals("Trips", dao.getNoteBook("nb-2")!!.name)
    }
}
