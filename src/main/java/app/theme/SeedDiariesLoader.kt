/*
 * Builds a fixed set of sample timeline rows for a theme preview and hands them to the adapter as
 * static paging data. There is always one date header for the 12th of January of the current year,
 * followed by a diary at 14:30 that day with the mood string "happy". When showExtra is true, a
 * second diary at 21:15 on the 11th is appended under the same header, with an empty mood string.
 * The titles and texts come from string resources, so they follow the device locale.
 */
package app.theme

import android.content.Context
import androidx.paging.PagingData
import app.common2.DateTimeHelper
import app.diary.timeline.DateHeaderItem
import app.diary.timeline.DiaryItem
import app.diary.timeline.DiaryListItem
import app.diary.timeline.DiaryTimelineAdapter
import mood.loader.MoodLoaderManager
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import java.util.Calendar
import java.util.Date

class SeedDiariesLoader(
    private val adapter: DiaryTimelineAdapter,
    private val presenter: ThemeBinder,
    private val context: Context,
    private val showExtra: Boolean
) {
    /**
     * submitData suspends, so this must run inside a coroutine; ThemeBindTask launches it in
     * MainScope.
     */
    suspend fun run() {
        val seeds = ArrayList<DiaryListItem>()
        val jan12 = Calendar.getInstance()
        // Month 0 is January. Calendar.set does not reset milliseconds, so the timestamp keeps the
        // current millisecond value.
        jan12.set(jan12.get(Calendar.YEAR), 0, 12, 14, 30, 0)
        val jan12Time = jan12.timeInMillis
        val jan12Info = DateTimeHelper.toDateInfo(Date(jan12Time))
        seeds.add(DateHeaderItem(jan12Info))
        val title = context.getString(R.string.gongfu_cat_adventure)
        val content = context.getString(R.string.gongfu_cat_adventure_desc)
        MoodLoaderManager.happyMood()
        seeds.add(DiaryItem(Diary.createMock(0, title, content, jan12Time, "happy"), jan12Info))
        // The extra diary gets no header of its own, so it appears below the 12th entry, newest
        // first.
        if (showExtra) {
            val jan11 = Calendar.getInstance()
            jan11.set(jan11.get(Calendar.YEAR), 0, 11, 21, 15, 0)
            val jan11Time = jan11.timeInMillis
            seeds.add(
                DiaryItem(
                    Diary.createMock(
                        1,
                        context.getString(R.string.gongfu_release_test),
                        context.getString(R.string.gongfu_release_test_desc),
                        jan11Time,
                        ""
                    ),
                    DateTimeHelper.toDateInfo(Date(jan11Time))
                )
            )
        }
        // Seeds mix header items with diary items; the adapter tells them apart by type.
        adapter.submitData(PagingData.from(seeds))
    }
}
