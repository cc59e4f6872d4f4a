package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.data.cloud.CloudSyncInfoList

/** One cloud SyncInfoList file taking part in a merge: its name, modification time and content. */
data class SyncInfoSyncCandidate(
    @JvmField val fileName: String,
    @JvmField val modifiedTime: Long?,
    @JvmField val syncInfoList: CloudSyncInfoList,
)
