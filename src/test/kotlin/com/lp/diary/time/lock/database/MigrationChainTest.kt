/*
 * Builds a raw SQLite file at version 1 with plain Android SQLite calls, then lets
 * AppDatabase.getInstance open it so the Room migrations upgrade it, and checks what comes out.
 * The order matters: the file must be written and the cached instance cleared before getInstance
 * is called, or a database already held in memory would be returned and no migration would run.
 * After the test the field database is closed and ProcessState.sameDatabase is called, so the next
 * test can open the database again.
 */
package com.lp.diary.time.lock.database

import android.app.Application
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.bridge2.DiaryRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A database file written at schema version 1, with one entry, one notebook, one tag and one head
 * icon, opened by the app: the migrations 1 to 14 run in turn and the data comes through.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MigrationChainTest {
    /**
     * Nullable because the test can fail before any database is opened; close only closes it when
     * it was set.
     */
    private var database: AppDatabase? = null

    @After
    fun close() {
        database?.close()
        com.lp.diary.time.lock.ProcessState.sameDatabase()
    }

    /** The version-1 tables: what the migration steps neither create nor extend. */
    private fun writeVersion1Database(app: Application) {
        // This is the file name AppDatabase opens, so the migrations meet these tables instead of
        // creating a fresh database.
        val file = app.getDatabasePath("locktime_database")
        // The databases folder may not exist yet in a fresh test environment, so mkdirs creates it
        // before the file is opened.
        file.parentFile!!.mkdirs()
        val db = SQLiteDatabase.openOrCreateDatabase(file, null)
        // Every column except id is NOT NULL, so each insert below must give a value for all of
        // them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Diary` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `uuid` TEXT NOT NULL, `title` TEXT NOT NULL, `smallContent` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `lastUpdateTime` INTEGER NOT NULL, `showTime` INTEGER NOT NULL, `globalTextSize` INTEGER NOT NULL, `globalTextColor` TEXT NOT NULL, `globalLineSpaceScale` REAL NOT NULL, `globalTextSpaceScale` REAL NOT NULL, `globalAlignGravity` INTEGER NOT NULL, `labIds` TEXT NOT NULL, `weatherIds` TEXT NOT NULL, `moodIds` TEXT NOT NULL, `noteBookIds` TEXT NOT NULL, `bgId` TEXT NOT NULL, `textNum` INTEGER NOT NULL, `status` INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `TagLab` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `sortNum` INTEGER NOT NULL, `lastUpdateTime` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `status` INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `HeadInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `icon` TEXT NOT NULL, `content` TEXT NOT NULL, `isSys` INTEGER NOT NULL, `lastUpdateTime` INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `NoteBook` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `uuid` TEXT NOT NULL, `name` TEXT NOT NULL, `bg` TEXT NOT NULL, `sortNum` INTEGER NOT NULL, `lastUpdateTime` INTEGER NOT NULL, `status` INTEGER NOT NULL)")
        // The times are chosen to be told apart after the upgrade: createTime 100, showTime 200
        // and lastUpdateTime 300. The later check that metaUpdateTime is 300 therefore shows it
        // was copied from lastUpdateTime and not from the other two.
        db.insert("Diary", null, ContentValues().apply {
            put("uuid", "old-entry"); put("title", "Written at version 1"); put("smallContent", "Kept")
            put("createTime", 100L); put("lastUpdateTime", 300L); put("showTime", 200L)
            put("globalTextSize", 16); put("globalTextColor", "#333333"); put("globalLineSpaceScale", 1.0f)
            put("globalTextSpaceScale", 1.0f); put("globalAlignGravity", 0); put("labIds", "1")
            put("weatherIds", ""); put("moodIds", "2"); put("noteBookIds", "nb-1"); put("bgId", "")
            put("textNum", 4); put("status", 1)
        })
        // The notebook uuid nb-1 matches the entry's noteBookIds, and the test later looks for
        // this row in NoteBookSettings.
        db.insert("NoteBook", null, ContentValues().apply {
            put("uuid", "nb-1"); put("name", "Travel"); put("bg", "blue"); put("sortNum", 1)
            put("lastUpdateTime", 50L); put("status", 1)
        })
        db.insert("TagLab", null, ContentValues().apply {
            put("name", "Work"); put("sortNum", 1); put("lastUpdateTime", 10L); put("uuid", "tag-1"); put("status", 1)
        })
        db.insert("HeadInfo", null, ContentValues().apply {
            put("icon", "star"); put("content", "Hello"); put("isSys", 1); put("lastUpdateTime", 20L)
        })
        // Sets user_version to 1, which makes Room run every step from 1 upward; without it the
        // file would read as version 0.
        db.version = 1
        db.close()
    }

    @Test
    fun aVersion1DatabaseOpensAt14WithItsEntryIntact() {
        val app = RuntimeEnvironment.getApplication()
        writeVersion1Database(app)
        // Clears the cached singleton so that getInstance builds a new database over the file just
        // written.
        AppDatabase.instance = null
        val opened = AppDatabase.getInstance(app)
        database = opened
        // Asking for the writable database makes Room open the file, and that is when the
        // migrations run. The version read afterwards is therefore the end of the chain.
        val db = opened.openHelper.writableDatabase
        assertEquals(14, db.version)

        // Calling single() also checks that the upgrade neither lost the row nor duplicated it.
        val entry = DiaryRepository.findByUuid(opened.diaryDao(), "old-entry").single()
        assertEquals("Written at version 1", entry.title)
        assertEquals("Kept", entry.smallContent)
        assertEquals(200L, entry.showTime)
        assertEquals("2", entry.moodIds)
        assertEquals("nb-1", entry.noteBookIds)
        // Columns added by the steps carry their defaults; step 12 to 13 lifts metaUpdateTime
        // to lastUpdateTime.
        assertEquals("", entry.draftContent)
        assertEquals("", entry.richContent)
        assertEquals("", entry.picNames)
        assertEquals("[]", entry.commentsJson)
        assertEquals("", entry.placeIds)
        assertEquals(0L, entry.pinTime)
        assertEquals(300L, entry.metaUpdateTime)

        // The notebook row now lives in NoteBookSettings, with its uuid and name intact and
        // exactly one row.
        db.query("SELECT uuid, name, bg, sortNum, lastUpdateTime, status FROM NoteBookSettings").use {
            assertTrue(it.moveToFirst())
            assertEquals("nb-1", it.getString(0))
            assertEquals("Travel", it.getString(1))
            assertEquals(1, it.count)
        }
        // The old NoteBook table must be gone, not merely left empty.
        db.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name = 'NoteBook'").use {
            assertEquals(0, it.count)
        }
        // HeadInfo gains a challengeInfo column during the upgrade, and it reads as an empty
        // string on the old row.
        db.query("SELECT challengeInfo FROM HeadInfo").use {
            assertTrue(it.moveToFirst())
            assertEquals("", it.getString(0))
        }
        db.query("SELECT name FROM TagLab").use {
            assertTrue(it.moveToFirst())
            assertEquals("Work", it.getString(0))
        }
        // These tables did not exist at version 1, so they must exist now and be empty.
        for (table in listOf("UserInfo", "TemplateInfo", "MoodInfo", "NamedPlace")) {
            db.query("SELECT COUNT(*) FROM `$table`").use {
                assertTrue(it.moveToFirst())
                assertEquals(0, it.getInt(0))
            }
        }
        // New entries still save after the upgrade.
        opened.diaryDao().update(entry.copy(title = "Edited at 14"))
        // The title is read back through the repository, which shows the update was both written
        // and visible to a new query.
        assertEquals("Edited at 14", DiaryRepository.findByUuid(opened.diaryDao(), "old-entry").single().title)
    }
}
