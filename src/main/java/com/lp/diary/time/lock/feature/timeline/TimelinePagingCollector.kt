/*
 * Turns each emitted page of Diary rows into timeline items. Every diary becomes a DiaryItem
 * through DiaryDateMapper. PreferenceSyncLambda(1) decides what, if anything, goes between each
 * adjacent pair, with before or after null at the list's ends.
 */
package com.lp.diary.time.lock.feature.timeline

import androidx.paging.PagingData
import androidx.paging.insertSeparators
import androidx.paging.map
import com.lp.diary.time.lock.database.table.Diary
import kotlinx.coroutines.flow.FlowCollector
import app.diary.timeline.DiaryListItem as TimelineItem

/**
 * 分页数据收集器：将 Diary 分页数据映射为 DiaryItem，并插入分隔项。
 */
class TimelinePagingCollector(
    val upstream: FlowCollector<PagingData<TimelineItem>>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        upstream.emit(
            (value as PagingData<Diary>).map(DiaryDateMapper())
                .insertSeparators<app.diary.timeline.DiaryItem, TimelineItem> { before, after ->
                    PreferenceSyncLambda(1).separate(before, after) as TimelineItem?
                }
        )
    }
}
