package com.google.android.gms.internal.measurement

import android.util.Log
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.lp.diary.time.lock.feature.sync.DiffType

/**
 * App statics that the build had merged into one holder: the tagged log calls of the camera and
 * media code, and the sync difference of one diary.
 */
object w1_2 {

    /** Levels below this are logged only when Log.isLoggable allows them for the tag. */
    private const val MIN_LOG_LEVEL = Log.DEBUG

    /** Whether messages of [level] are logged for [tag]. */
    @JvmStatic
    fun y(level: Int, tag: String): Boolean = MIN_LOG_LEVEL <= level || Log.isLoggable(tag, level)

    @JvmStatic
    fun k(tag: String, message: String) {
        if (y(Log.DEBUG, tag)) Log.d(tag, message)
    }

    @JvmStatic
    fun G(tag: String, message: String) {
        if (y(Log.WARN, tag)) Log.w(tag, message)
    }

    @JvmStatic
    fun o(tag: String, message: String, throwable: Throwable?) {
        if (y(Log.WARN, tag)) Log.w(tag, message, throwable)
    }

    @JvmStatic
    fun n(tag: String, message: String) {
        if (y(Log.ERROR, tag)) Log.e(tag, message)
    }

    @JvmStatic
    fun H(tag: String, message: String, throwable: Throwable?) {
        if (y(Log.ERROR, tag)) Log.e(tag, message, throwable)
    }

    /**
     * The sync difference between the local and the cloud record of one diary, by the same rule
     * as the legacy sync list: the newer body wins; on the winning side deleted (status 3) comes
     * before trash (status 2) before an ordinary update; equal times give SAME. A local record
     * whose body is missing on disk ([localBodyExists] false) has nothing to upload, so the cloud
     * copy is taken unless the cloud has deleted it.
     */
    @JvmStatic
    fun i(local: DiarySyncRecord?, cloud: DiarySyncRecord?, localBodyExists: Boolean): DiffType {
        if (local == null) {
            val status = requireNotNull(cloud).metadata.status
            return when (status) {
                2 -> DiffType.TRASH_CLOUD
                3 -> DiffType.DELETED_CLOUD
                else -> DiffType.ADDED_CLOUD
            }
        }
        if (cloud == null) {
            // A deleted local entry, or one without a body, has nothing to upload.
            return if (local.metadata.status == 3 || !localBodyExists) DiffType.SAME else DiffType.ADDED_LOCATION
        }
        val cloudTime = cloud.bodyUpdatedAt
        val localTime = local.bodyUpdatedAt
        return when {
            cloudTime > localTime || (!localBodyExists && cloud.metadata.status != 3) -> when (cloud.metadata.status) {
                3 -> DiffType.DELETED_CLOUD
                2 -> DiffType.TRASH_CLOUD
                else -> DiffType.UPDATED_CLOUD
            }
            !localBodyExists -> DiffType.DELETED_CLOUD
            cloudTime < localTime -> when (local.metadata.status) {
                3 -> DiffType.DELETED_LOCATION
                2 -> DiffType.TRASH_LOCATION
                else -> DiffType.UPDATED_LOCATION
            }
            else -> DiffType.SAME
        }
    }
}
