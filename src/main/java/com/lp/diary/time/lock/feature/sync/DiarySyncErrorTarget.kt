package com.lp.diary.time.lock.feature.sync

/**
 * 同步错误目标信息。
 *
 * @param uuid 日记 UUID。
 * @param diaryShowTime 日记显示时间。
 * @param isLocalError 是否为本地错误。
 */
data class DiarySyncErrorTarget(
    val uuid: String,
    val diaryShowTime: Long?,
    val isLocalError: Boolean,
)
