package com.lp.diary.time.lock.feature.timeline

import androidx.paging.PagingData
import androidx.paging.insertSeparators
import androidx.paging.map
import com.lp.diary.time.lock.database.table.Diary
import kotlinx.coroutines.flow.FlowCollector
import app.diary.timeline.DiaryListItem as TimelineItem

/**
 * 分页数据收集器：用 DiaryDateMapper 映射 Diary 分页数据，并插入分隔项。
 */
class SpecialPagingCollector(
    val upstream: FlowCollector<PagingData<TimelineItem>>
) : FlowCollector<Any?> {
    /**
     * Same pipeline as TimelinePagingCollector (the same date mapper), but passes 0
     * instead of 1 as the last separator argument.
     */
    override suspend fun emit(value: Any?) {
        upstream.emit(
            (value as PagingData<Diary>).map(DiaryDateMapper())
                .insertSeparators<app.diary.timeline.DiaryItem, TimelineItem> { before, after ->
                    PreferenceSyncLambda(0).separate(before, after) as TimelineItem?
                }
        )
    }
}
