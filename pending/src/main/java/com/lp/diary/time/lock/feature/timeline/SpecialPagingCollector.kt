package com.lp.diary.time.lock.feature.timeline

import androidx.paging.PagingData
import androidx.paging.insertSeparators
import androidx.paging.map
import com.lp.diary.time.lock.database.table.Diary
import kotlinx.coroutines.flow.FlowCollector
import app.diary.timeline.DiaryListItem as TimelineItem

/**
 * 分页数据收集器：用 DiaryItemMapper 映射 Diary 分页数据，并插入分隔项。
 */
class SpecialPagingCollector(
    val upstream: FlowCollector<PagingData<TimelineItem>>
) : FlowCollector<Any?> {
    /**
     * Same pipeline as TimelinePagingCollector, but maps through DiaryItemMapper and passes 0
     * instead of 1 as the last separator argument.
     */
    override suspend fun emit(value: Any?) {
        upstream.emit(
            (value as PagingData<Diary>).map(DiaryItemMapper(2, null))
                .insertSeparators(PreferenceSyncLambda(3, null, 0))
        )
    }
}
