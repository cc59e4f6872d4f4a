/*
 * Reconciles local and cloud comment lists by uuid, and computes a timestamp later than every
 * known update time.
 */
package com.lp.diary.time.lock.feature.review

object CommentMerger {

    fun mergeComments(
        localComments: List<DiaryComment>,
        cloudComments: List<DiaryComment>,
    ): List<DiaryComment> {
        val localByUuid = localComments.associateBy { it.uuid }
        val cloudByUuid = cloudComments.associateBy { it.uuid }
        // Each uuid from either side appears once, and the copy with the larger lastUpdateTime
        // wins. The merged list is ordered by createTime.
        return (localByUuid.keys + cloudByUuid.keys).mapNotNull { uuid ->
            val local = localByUuid[uuid]
            val cloud = cloudByUuid[uuid]
            // On equal update times the cloud copy wins unless only the local copy is deleted
            when {
                local == null -> cloud
                cloud == null -> local
                local.lastUpdateTime > cloud.lastUpdateTime -> local
                cloud.lastUpdateTime > local.lastUpdateTime -> cloud
                local.isDeleted == cloud.isDeleted -> cloud
                local.isDeleted -> local
                else -> cloud
            }
        }.sortedBy { it.createTime }
    }

    fun nextUpdateTime(
        diaryMetaUpdateTime: Long,
        metaSyncUpdateTime: Long,
        comments: List<DiaryComment>,
    ): Long {
        val currentTime = System.currentTimeMillis()
        var maxTime = maxOf(
            diaryMetaUpdateTime,
            metaSyncUpdateTime,
            comments.maxOfOrNull { it.lastUpdateTime } ?: 0L,
        )
        // Example: meta 1000, sync 1200 and newest comment 1500 give 1501, which is returned
        // unless the clock is already past it. The MAX_VALUE check stops the +1 from overflowing.
        if (maxTime != Long.MAX_VALUE) {
            maxTime += 1
        }
        return maxOf(currentTime, maxTime)
    }
}
