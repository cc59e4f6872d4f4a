/*
 * Pairs an optional local and an optional cloud lab tag with their DiffType.
 */
package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.data.cloud.CloudLabTag

data class LabTagDiffData(
    val localData: CloudLabTag?,
    val cloudData: CloudLabTag?,
    val diffType: DiffType
)
