/*
 * Pairs a local and a cloud mood, either possibly null, with their diff type.
 */
package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.data.cloud.CloudMood

data class MoodDiffData(
    val localData: CloudMood?,//本地数据
    val cloudData: CloudMood?,//云端数据
    val diffType: DiffType
)
