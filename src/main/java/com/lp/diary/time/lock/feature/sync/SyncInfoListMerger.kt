package com.lp.diary.time.lock.feature.sync

import app.cloud.CloudFileItem
import com.lp.diary.time.lock.data.cloud.CloudSyncInfoList

/**
 * Merges whole SyncInfoList models, earliest first in the given order, by the same rules as the
 * merge of several cloud SyncInfoList files (CloudDispatchFunction kind 6). Throws on an empty list.
 */
object SyncInfoListMerger {
    fun merge(lists: List<CloudSyncInfoList>): CloudSyncInfoList =
        CloudDispatchFunction(6).invoke(
            lists.mapIndexed { index, list ->
                Candidate(CloudFileItem(id = "merge:$index", name = "SyncInfoList", modifiedTime = index.toLong(), isFolder = false), ByteArray(0), list, false)
            },
        ) as CloudSyncInfoList
}
