/*
 * Fills a new database with four entries before each test and turns filter choices into SQL with
 * DiaryQueryBuilder.buildFilterQuery. It runs that SQL as a raw query through the DAO and compares
 * the returned uuids in order. close() shuts the database and hands AppDatabase.instance back to
 * the process-wide one.
 */
package com.lp.diary.time.lock.database

import android.app.Application
import androidx.sqlite.db.SimpleSQLiteQuery
import app.bridge2.DiaryDao
import app.bridge2.DiaryQueryBuilder
import app.notebook.filter.RuleItem
import com.lp.diary.time.lock.database.table.Diary
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The query rules the timeline, calendar and search rest on: the filter SQL that
 * [DiaryQueryBuilder] builds, run through the Diary DAO, over entries with different tags, moods,
 * texts, dates and states.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiaryQueryRulesTest {
    private lateinit var database: AppDatabase
    private lateinit var dao: DiaryDao

    @Before
    fun open() {
        // With the singleton cleared, getInstance builds a new database for this test's
        // application rather than returning one an earlier test left open.
        AppDatabase.instance = null
        database = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
        dao = database.diaryDao()
        // Fixture: work has tag 7 and mood 3; both has tags 7 and 8, moods 3 and 7, and is the
        // only favourite; other has tag 9 and mood 12. trashed carries both's ids but has status
        // 2, so it must drop out of every result.
        save("work", "Meeting notes", labIds = "7", moodIds = "3", day = 1)
        save("both", "Sunny walk after work", labIds = "7_8", moodIds = "3_7", day = 2, favoriteTime = 50L)
        save("other", "Rainy evening", labIds = "9", moodIds = "12", day = 3)
        save("trashed", "Sunny but deleted", labIds = "7_8", moodIds = "3_7", day = 4, status = 2)
    }

    @After
    fun close() {
        database.close()
        com.lp.diary.time.lock.ProcessState.sameDatabase()
    }

    private fun save(uuid: String, text: String, labIds: String, moodIds: String, day: Int, favoriteTime: Long = 0L, status: Int = 1) {
        // Day numbers become milliseconds, e.g. day 3 is 259,200,000, so newest first reads other,
        // both, work.
        val time = day * 86_400_000L
        dao.insertDiary(
            Diary(
                uuid = uuid, title = "", smallContent = text, richContent = "<p>$text</p>", createTime = time,
                lastUpdateTime = time, showTime = time, globalTextSize = 16, globalTextColor = "#000000",
                globalLineSpaceScale = 1f, globalTextSpaceScale = 1f, globalAlignGravity = 0, labIds = labIds,
                weatherIds = "", moodIds = moodIds, noteBookIds = "", bgId = "", textNum = text.length,
                status = status, favoriteTime = favoriteTime
            )
        )
    }

    /**
     * For a search rule the name is the text searched: rule("s", "SUNNY") finds only both, though
     * s alone also occurs in Meeting notes.
     */
    private fun rule(id: String, name: String = id) = RuleItem(name, id, 0, id)

    private fun query(
        tags: List<RuleItem> = emptyList(), moods: List<RuleItem> = emptyList(), search: List<RuleItem> = emptyList(),
        favoritesOnly: Boolean = false, and: Boolean = false, lite: Boolean = false
    ): List<String> {
        val sql = DiaryQueryBuilder.buildFilterQuery(
            tags, moods, emptyList(), search, null, favoritesOnly, and, false, lite, emptyList(), emptyList()
        )
        return dao.queryDiaries(SimpleSQLiteQuery(sql)).map { it.uuid }
    }

    @Test
    fun noFilterGivesEveryLiveEntryNewestFirst() {
        // trashed is newest by date yet never listed; the lite query returns the same rows in the
        // same order.
        assertEquals(listOf("other", "both", "work"), query())
        assertEquals(listOf("other", "both", "work"), query(lite = true))
    }

    @Test
    fun tagFilters() {
        assertEquals(listOf("both"), query(tags = listOf(rule("8"))))
        // With and = true every tag is required, so only both, with 7 and 8, passes; without it
        // one tag is enough.
        assertEquals(listOf("both"), query(tags = listOf(rule("7"), rule("8")), and = true))
        assertEquals(listOf("other", "both", "work"), query(tags = listOf(rule("7"), rule("9"))))
    }

    @Test
    fun tagFiltersMatchWholeIds() {
        // Dated day 5, seventeen would head the list if tag 7 matched inside 17.
        save("seventeen", "Late train", labIds = "17", moodIds = "", day = 5)
        // Tag 7 is not the 7 inside 17.
        assertEquals(listOf("both", "work"), query(tags = listOf(rule("7"))))
    }

    @Test
    fun moodFiltersMatchWholeIds() {
        assertEquals(listOf("both"), query(moods = listOf(rule("7"))))
        assertEquals(listOf("both", "work"), query(moods = listOf(rule("3"))))
        // Mood 1 is not mood 12, and mood 2 is not the 2 inside 12.
        assertEquals(emptyList<String>(), query(moods = listOf(rule("1"))))
        assertEquals(emptyList<String>(), query(moods = listOf(rule("2"))))
        assertEquals(listOf("both"), query(moods = listOf(rule("3"), rule("7")), and = true))
        // Without and, either mood suffices: other has 12 and both has 7, while work has only 3.
        assertEquals(listOf("other", "both"), query(moods = listOf(rule("7"), rule("12"))))
    }

    @Test
    fun favoritesAndSearch() {
        assertEquals(listOf("both"), query(favoritesOnly = true))
        assertEquals(listOf("both"), query(search = listOf(rule("s", "SUNNY"))))
        // Search and tag combined under and: both has tag 7 and the word walk; work has tag 7 but
        // no walk.
        assertEquals(listOf("both"), query(tags = listOf(rule("7")), search = listOf(rule("s", "walk")), and = true))
    }
}
