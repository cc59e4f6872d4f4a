/*
 * Holds one diary's sync state: its uuid, its status and a set of timestamps, with uuid,
 * lastUpdateTime and status required and the rest defaulting to null or 0. generateByModel builds
 * one from a Diary, and updateBy overwrites an existing instance with another's values.
 */
package com.lp.diary.time.lock.data.cloud

import com.lp.diary.time.lock.database.table.Diary
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CloudSyncInfo(
    var uuid: String,
    var lastUpdateTime: Long,
    var diaryTime: Long? = null,
    var status: Int,
    var pinTime: Long = 0,
    var metaUpdateTime: Long = 0,
    var favoriteTime: Long = 0,
    var favoriteUpdateTime: Long = 0,
    var commentUpdateTime: Long = 0
) {
    companion object {
        /**
         * diaryTime comes from showTime, and favoriteUpdateTime copies metaUpdateTime.
         * commentUpdateTime is 0 only when commentsJson is exactly "[]" and otherwise takes
         * metaUpdateTime, so "[ ]" with a space counts as having comments.
         */
        fun generateByModel(model: Diary): CloudSyncInfo {
            return CloudSyncInfo(
                uuid = model.uuid,
                lastUpdateTime = model.lastUpdateTime,
                diaryTime = model.showTime,
                status = model.status,
                pinTime = model.pinTime,
                metaUpdateTime = model.metaUpdateTime,
                favoriteTime = model.favoriteTime,
                favoriteUpdateTime = model.metaUpdateTime,
                commentUpdateTime = if (model.commentsJson == "[]") 0 else model.metaUpdateTime
            )
        }
    }

    // Status values: 1 = normal, 2 = trash, 3 = deleted.
    fun isTrash() = status == 2
    fun isDeleted() = status == 3
    /**
     * A status outside 1 to 3 makes all three checks false.
     */
    fun isNormal() = status == 1

    /**
     * Copies all nine properties in place, so every reference to this instance sees the new
     * values. Because equals and hashCode use these properties, an instance must not be updated
     * while it is a key in a hash-based collection.
     */
    fun updateBy(syncInfo: CloudSyncInfo) {
        this.uuid = syncInfo.uuid
        this.lastUpdateTime = syncInfo.lastUpdateTime
        this.status = syncInfo.status
        this.diaryTime = syncInfo.diaryTime

        this.pinTime = syncInfo.pinTime
        this.metaUpdateTime = syncInfo.metaUpdateTime
        this.favoriteTime = syncInfo.favoriteTime
        this.favoriteUpdateTime = syncInfo.favoriteUpdateTime
        this.commentUpdateTime = syncInfo.commentUpdateTime
    }
}
