/*
 * Each test opens a new AppDatabase under a plain Application, so the app's own Application class
 * doesn't start. It writes Diary rows through the DAO and reads them back through the DAO and
 * DiaryRepository; close() shuts the database and restores the process-wide instance with
 * ProcessState.sameDatabase. Rows made by entry() are live with status 1, and updateStatusByUuid
 * with status 2 moves one to the trash, which the active queries then skip; deleteByUuid removes
 * the row. Some tests cast the DAO to DiaryDaoImpl to call updateDiaryMeta and updateDiaryText and
 * to use deleteAllStatement.
 */
package com.lp.diary.time.lock.database

import android.app.Application
import android.database.sqlite.SQLiteException
import app.bridge2.DiaryDaoImpl
import app.bridge2.DiaryRepository
import com.lp.diary.time.lock.database.table.Diary
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Saves and reads entries through the app's own database, DAO and repository, on a fresh install
 * as a new user would: schema version, date order, date ranges, edits, the trash and the uuid rule.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiaryStorageTest {
    private lateinit var database: AppDatabase

    @Before
    fun open() {
        // Clearing the singleton makes getInstance create the database afresh, as on a first
        // install.
        AppDatabase.instance = null
        database = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
    }

    @After
    fun close() {
        database.close()
        // Left as is, AppDatabase.instance would point at the closed database; sameDatabase sets
        // it to the one AppBridge holds, or to null if none was read yet.
        com.lp.diary.time.lock.ProcessState.sameDatabase()
    }

    /**
     * Create, update and show time all take showTime, and textNum is the text's length; no id is
     * passed, so the database assigns it.
     */
    private fun entry(uuid: String, title: String, text: String, showTime: Long, moodIds: String, labIds: String) = Diary(
        uuid = uuid, title = title, smallContent = text, richContent = "<p>$text</p>", createTime = showTime,
        lastUpdateTime = showTime, showTime = showTime, globalTextSize = 16, globalTextColor = "#000000",
        globalLineSpaceScale = 1.2f, globalTextSpaceScale = 1.0f, globalAlignGravity = 0, labIds = labIds,
        weatherIds = "", moodIds = moodIds, noteBookIds = "", bgId = "", textNum = text.length, status = 1
    )

    @Test
    fun freshInstallCreatesSchemaVersion14() {
        val db = database.openHelper.readableDatabase
        // A first install opens straight at version 14, and each listed table must then have a row
        // in sqlite_master.
        assertEquals(14, db.version)
        for (table in listOf("Diary", "TagLab", "HeadInfo", "UserInfo", "TemplateInfo", "MoodInfo", "NoteBookSettings", "NamedPlace")) {
            db.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", arrayOf(table)).use {
                assertTrue("table $table", it.moveToFirst())
            }
        }
    }

    @Test
    fun entriesSavedThroughTheRepositoryComeBackInDateOrder() {
        val dao = database.diaryDao()
        // Saved newest first, so the date order does not come from the insert order.
        dao.insertDiary(entry("uuid-b", "Second day", "Rain all day", 2_000_000L, "3", "7_8"))
        dao.insertDiary(entry("uuid-a", "First day", "Sunny walk", 1_000_000L, "5", "7"))

        // uuid-a, at 1,000,000, comes first though it was inserted second, so the order comes from
        // the date.
        val ascending = dao.getActiveSummariesAsc()
        assertEquals(listOf("uuid-a", "uuid-b"), ascending.map { it.uuid })
        assertEquals(listOf("uuid-b", "uuid-a"), dao.getActiveSummariesDesc().map { it.uuid })
        // Summaries mark the rich content as not loaded; full rows carry it.
        assertEquals(Diary.CONTENT_NOT_LOADED, ascending[0].richContent)

        val first = DiaryRepository.findByUuid(dao, "uuid-a").single()
        assertEquals("First day", first.title)
        assertEquals("Sunny walk", first.smallContent)
        assertEquals("<p>Sunny walk</p>", first.richContent)
        assertEquals("5", first.moodIds)
        assertEquals("7", first.labIds)
        assertEquals(1_000_000L, first.showTime)
        // findById with the assigned id returns a Diary equal to the one findByUuid gave.
        assertEquals(first, DiaryRepository.findById(dao, first.id!!))
        assertEquals(2, dao.getDiaryCount())
    }

    @Test
    fun dateRangeKeepsOnlyLiveEntriesInsideIt() {
        val dao = database.diaryDao()
        dao.insertDiary(entry("uuid-1", "a", "a", 1_000L, "", ""))
        dao.insertDiary(entry("uuid-2", "b", "b", 2_000L, "", ""))
        dao.insertDiary(entry("uuid-3", "c", "c", 3_000L, "", ""))
        // Both bounds are inclusive: 2,000 and 3,000 are in, and 1,000 is out.
        assertEquals(listOf("uuid-2", "uuid-3"), dao.getActiveInRange(2_000L, 3_000L).map { it.uuid })
        // The arguments are status, time and uuid; once trashed, uuid-3 leaves the range though
        // its showTime stays inside it.
        dao.updateStatusByUuid(2, 4_000L, "uuid-3")
        assertEquals(listOf("uuid-2"), dao.getActiveInRange(2_000L, 3_000L).map { it.uuid })
    }

    @Test
    fun editAndTrash() {
        val dao = database.diaryDao()
        dao.insertDiary(entry("uuid-a", "First day", "Sunny walk", 1_000_000L, "5", "7"))
        dao.insertDiary(entry("uuid-b", "Second day", "Rain", 2_000_000L, "3", "8"))

        val saved = DiaryRepository.findByUuid(dao, "uuid-a").single()
        saved.title = "First day, edited"
        saved.lastUpdateTime = 1_500_000L
        // update writes the edited fields back onto the same row, as the unchanged id shows.
        dao.update(saved)
        val edited = DiaryRepository.findByUuid(dao, "uuid-a").single()
        assertEquals("First day, edited", edited.title)
        assertEquals(1_500_000L, edited.lastUpdateTime)
        assertEquals(saved.id, edited.id)

        dao.updateStatusByUuid(2, 2_500_000L, "uuid-b")
        assertEquals(listOf("uuid-a"), dao.getActiveSummariesAsc().map { it.uuid })
        assertEquals(listOf("uuid-b"), dao.getSummariesWithStatusTwo().map { it.uuid })

        // Unlike the trash, deleteByUuid removes the row; findById for an id no row has returns
        // null instead of throwing.
        dao.deleteByUuid("uuid-b")
        assertTrue(DiaryRepository.findByUuid(dao, "uuid-b").isEmpty())
        assertNull(DiaryRepository.findById(dao, 999))
    }

    @Test
    fun commentsAndDraftAreWrittenByUuid() {
        val dao = database.diaryDao() as DiaryDaoImpl
        dao.insertDiary(entry("uuid-a", "t", "x", 1_000L, "", ""))
        // updateDiaryMeta takes the time, then the uuid, then the comments JSON; updateDiaryText
        // stores a draft by uuid.
        dao.updateDiaryMeta(9_000L, "uuid-a", "[{\"text\":\"hi\"}]")
        dao.updateDiaryText("uuid-a", "{\"draft\":true}")
        val row = DiaryRepository.findByUuid(dao, "uuid-a").single()
        assertEquals(9_000L, row.metaUpdateTime)
        assertEquals("[{\"text\":\"hi\"}]", row.commentsJson)
        assertEquals("{\"draft\":true}", row.draftContent)
        // A summary does not carry the draft itself, only the DRAFT_PRESENT marker.
        val summary = dao.getSummaryById(row.id!!)
        assertNotNull(summary)
        assertEquals(Diary.DRAFT_PRESENT, summary!!.draftContent)
    }

    @Test
    fun restoreEmptiesTheTable() {
        val dao = database.diaryDao() as DiaryDaoImpl
        dao.insertDiary(entry("uuid-a", "one", "x", 1_000L, "", ""))
        dao.insertDiary(entry("uuid-b", "two", "y", 2_000L, "", ""))
        // The shared prepared statement is released in finally, so it goes back to the DAO even if
        // the delete throws.
        val statement = dao.deleteAllStatement.acquire()
        try {
            statement.executeUpdateDelete()
        } finally {
            dao.deleteAllStatement.release(statement)
        }
        assertEquals(0, dao.getDiaryCount())
    }

    @Test
    fun aSecondRowWithTheSameUuidIsRejected() {
        val dao = database.diaryDao()
        dao.insertDiary(entry("uuid-a", "one", "x", 1_000L, "", ""))
        try {
            // The uuid is unique: this insert has to throw SQLiteException, and the first row
            // keeps its title.
            dao.insertDiary(entry("uuid-a", "two", "y", 2_000L, "", ""))
            fail("duplicate uuid was stored")
        } catch (expected: SQLiteException) {
        }
        assertEquals("one", DiaryRepository.findByUuid(dao, "uuid-a").single().title)
    }
}
