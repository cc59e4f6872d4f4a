/*
 * Turns the diary DAO's paging source into a stream of timeline items: each diary is wrapped with
 * its year-month, and a date separator is inserted before the first entry and wherever two
 * neighbouring entries fall in different months.
 */
package com.lp.diary.time.lock.feature.timeline

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.insertSeparators
import androidx.paging.map
import utils.DateUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.util.Date
import database.DiaryDao
import model.TimelineItem

/**
 * 时间线的数据源
 */
class TimeLineRepository(private val diaryDao: DiaryDao) {
   private val pageSize = 30
   private val initialLoadSize = 30
    /**
     * Paging requests the next page of 30 once the reader comes within 15 items of the loaded
     * edge.
     */
    private val prefetchDistance = 15

    val pagedDiaryFlow: Flow<PagingData<TimelineItem>> = Pager(
        config = PagingConfig(
            pageSize = pageSize,
            prefetchDistance = prefetchDistance,
            initialLoadSize = initialLoadSize
        ),
        pagingSourceFactory = { diaryDao.diaryPagingSource() }
    ).flow
        .map { pagingData ->
            pagingData
                .map { diary ->
                    val dateTime = Date(diary.time)
                    TimelineItem.Diary(diary,DateUtils.toYearMonth(dateTime))
                }
                .insertSeparators { before: TimelineItem.Diary?, after: TimelineItem.Diary? ->
                    when {
                        // At the start of the list, a separator for the first entry's month is
                        // emitted; if there are no entries, nothing is added.
                        before == null -> after?.let { TimelineItem.DateSeparator(after.yearMonth) }
                        after != null -> {
                            val (c1, c2) = before.yearMonth to after.yearMonth
                            // Both year and month are compared, so the same month in two different
                            // years still gets its own separator. At the end of the list, where
                            // after is null, no separator is added.
                            if (c1.year != c2.year || c1.month != c2.month) {
                                TimelineItem.DateSeparator(after.yearMonth) // 自动插入分隔项
                            } else null
                        }
                        else -> null
                    }
                }
        }
}
