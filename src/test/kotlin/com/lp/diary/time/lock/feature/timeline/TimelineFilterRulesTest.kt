/*
 * Seeds five diaries, then builds DiaryFilterQuery directly with the given keywords, weathers and
 * flags. It loads one refresh page and compares the uuids it returns. No fragment or UI is
 * involved: listed() turns each test's filter into an ordered uuid list. The trashed "binned"
 * entry matches "rainy" and "river" and is the newest, yet no expected list contains it.
 */
package com.lp.diary.time.lock.feature.timeline

import androidx.paging.PagingSource
import app.feature.AppBridge
import app.notebook.filter.KeywordData
import app.notebook.filter.RuleItem
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.home.HomeDiaries
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The timeline's filter rules, as TimelineFragment.observeFilters pages a filtered list
 * (DiaryFilterQuery with the sheet's keywords, weathers, "match all" and "favourites only"):
 * pinned entries first, then newest first; keywords match any or all; trashed entries never show.
 */
@RunWith(RobolectricTestRunner::class)
class TimelineFilterRulesTest {
    /**
     * One day in milliseconds. Entries sit 1 to 4 days apart, so ordering by time is never a tie.
     */
    private val day = 86_400_000L

    /**
     * Writes one diary whose plain text, rich text and time all come from the arguments. Weather,
     * pin, favourite and status default to empty or zero, and status defaults to 1.
     */
    private fun save(uuid: String, text: String, time: Long, weather: String = "", pinTime: Long = 0L, favoriteTime: Long = 0L, status: Int = 1) =
        AppBridge.getDatabase().diaryDao().insertDiary(
            Diary(
                uuid = uuid, title = "", smallContent = text, richContent = "<p>$text</p>", createTime = time, lastUpdateTime = time,
                showTime = time, globalTextSize = 16, globalTextColor = "#000000", globalLineSpaceScale = 1f, globalTextSpaceScale = 1f,
                globalAlignGravity = 0, labIds = "", weatherIds = weather, moodIds = "", noteBookIds = "", bgId = "", textNum = text.length,
                status = status, pinTime = pinTime, favoriteTime = favoriteTime
            )
        )

    @Before
    fun entries() {
        HomeDiaries.startApp()
        save("walk", "Sunny walk by the river", 1 * day, weather = "sunny")
        save("tea", "Tea on a rainy evening", 2 * day, weather = "rainy", favoriteTime = 5L)
        save("river", "Rainy river photos", 3 * day, weather = "rainy")
        // This entry is the oldest (time 1 ms), but it has a nonzero pinTime. When it comes first
        // in a list, that shows pinning outranks time.
        save("pinned", "Old notes on the river", 0L + 1, pinTime = 9L)
        // Status 2 marks this entry as trashed.
        save("binned", "Rainy river in the bin", 4 * day, weather = "rainy", status = 2)
    }

    private fun word(w: String) = RuleItem(w, w, 4, KeywordData(w))

    /**
     * Each argument defaults to "no condition". The result is the uuids in the order the query's
     * page returns them.
     */
    private fun listed(keywords: List<String> = emptyList(), weathers: List<String> = emptyList(), favorites: Boolean = false, all: Boolean = false): List<String> {
        @Suppress("UNCHECKED_CAST")
        val source = DiaryFilterQuery(
            emptyList(), emptyList(), weathers.map { RuleItem(it, it, 2, it) }, keywords.map(::word), favorites, all, emptyList(), emptyList()
        ).invoke() as PagingSource<Int, Diary>
        // A refresh with no key asks for up to 50 rows without placeholders, so all five entries
        // fit in one page. The cast throws if the load returns an error instead of a page.
        val page = runBlocking { source.load(PagingSource.LoadParams.Refresh(null, 50, false)) } as PagingSource.LoadResult.Page<Int, Diary>
        return page.data.map { it.uuid }
    }

    @Test
    fun pinnedEntriesComeFirstThenTheNewest() {
        // "river" matches pinned, river, walk and binned. Binned is dropped, pinned leads, and
        // then river (3 days) comes before walk (1 day).
        assertEquals(listOf("pinned", "river", "walk"), listed(keywords = listOf("river")))
    }

    @Test
    fun keywordsMatchAnyUnlessAllAreAsked() {
        // With "match any", "sunny" gives walk and "rainy" gives tea and river. Pinned contains
        // neither word. Newest first, the result is river, tea, walk.
        assertEquals(listOf("river", "tea", "walk"), listed(keywords = listOf("sunny", "rainy")))
        // With "match all", tea lacks "river" and walk lacks "rainy", so only "river" has both
        // words.
        assertEquals(listOf("river"), listed(keywords = listOf("rainy", "river"), all = true))
        // A keyword that matches nothing gives an empty page, not an error.
        assertEquals(emptyList<String>(), listed(keywords = listOf("snow")))
    }

    @Test
    fun weatherAndFavouritesNarrowTheList() {
        // The rainy weather matches tea and river, with binned excluded. River is newer, so it
        // comes first.
        assertEquals(listOf("river", "tea"), listed(weathers = listOf("rainy")))
        // "Favourites only" is one more condition, joined like the others: with "match all" it narrows.
        assertEquals(listOf("tea"), listed(weathers = listOf("rainy"), favorites = true, all = true))
    }
}
