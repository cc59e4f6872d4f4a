/*
 * Fills a diary timeline adapter with two mock entries so the theme picker can show a live
 * preview. Today's entry is set at 07:30 and comes after a date header. Yesterday's entry is set
 * at 21:15. The list is wrapped in static PagingData and submitted. Only then are the theme
 * colours assigned and every row rebound.
 */
package app.onboarding

import androidx.paging.PagingData
import app.common2.DateTimeHelper
import app.diary.timeline.DateHeaderItem
import app.diary.timeline.DiaryItem
import app.diary.timeline.DiaryListItem
import app.diary.timeline.DiaryTimelineAdapter
import app.theme.ThemeColors
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import mood.loader.MoodLoaderManager
import java.util.Calendar
import java.util.Date

internal class SampleEntriesLoader(
    private val holder: DiaryTimelineAdapter,
    private val fragment: ThemeStyleFragment,
    private val theme: ThemeColors
) {
    /** Load the sample entries into the adapter, then apply the theme */
    suspend fun load() {
        // The list mixes header items with diary items, and the adapter tells them apart by type.
        val entries = ArrayList<DiaryListItem>()
        // Only the hour and minute are overwritten, so the date, seconds and milliseconds stay
        // those of the current moment.
        val todayCal = Calendar.getInstance()
        todayCal.set(Calendar.HOUR_OF_DAY, 7)
        todayCal.set(Calendar.MINUTE, 30)
        val todayTime = todayCal.timeInMillis
        val todayInfo = DateTimeHelper.toDateInfo(Date(todayTime))
        entries.add(DateHeaderItem(todayInfo))
        MoodLoaderManager.happyMood()
        val diary = Diary.createMock(
            0,
            fragment.getString(R.string.onboarding_resume),
            fragment.getString(R.string.onboarding_sample_46_body),
            todayTime,
            "happy"
        )
        // Each diary item carries its own date info. The header above and this item share the same
        // value, built from the same timestamp.
        entries.add(DiaryItem(diary, todayInfo))
        val yesterdayCal = Calendar.getInstance()
        // Adding minus one day rolls the date back correctly across month and year boundaries,
        // before the evening time is set.
        yesterdayCal.add(Calendar.DAY_OF_YEAR, -1)
        yesterdayCal.set(Calendar.HOUR_OF_DAY, 21)
        yesterdayCal.set(Calendar.MINUTE, 15)
        val yesterdayTime = yesterdayCal.timeInMillis
        val diary2 = Diary.createMock(
            1,
            fragment.getString(R.string.onboarding_grateful),
            fragment.getString(R.string.onboarding_sample_47_body),
            yesterdayTime,
            ""
        )
        entries.add(DiaryItem(diary2, DateTimeHelper.toDateInfo(Date(yesterdayTime))))

        // PagingData.from wraps the fixed list as already-loaded data, so no paging source or
        // further loading is involved.
        val source = PagingData.from(entries)
        holder.submitData(source)

        // Apply theme and refresh
        holder.theme = theme
        // The theme is assigned after the data is submitted. A full rebind is needed so rows that
        // are already bound redraw with the new colours.
        holder.notifyDataSetChanged()
    }
}
