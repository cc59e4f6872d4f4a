package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.data.cloud.CloudMoodList

/** One cloud MoodList file taking part in a merge: its name, modification time and content. */
data class MoodSyncCandidate(
    @JvmField val fileName: String,
    @JvmField val modifiedTime: Long?,
    @JvmField val moodList: CloudMoodList,
)
