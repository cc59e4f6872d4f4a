/*
 * Pairs the local and cloud sync info for one diary with its difference type.
 */
package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.data.cloud.CloudSyncInfo

data class DiaryDiffData(
    val localDiary: CloudSyncInfo?,
    val cloudDiary: CloudSyncInfo?,
    val diffType: DiffType
)
