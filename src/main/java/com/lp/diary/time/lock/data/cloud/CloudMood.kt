/*
 * Mirrors MoodInfo for cloud sync and converts in both directions. A missing contentUpdateTime is
 * null in cloud form and 0 in MoodInfo. Comparison and normalization both treat "#FCDBDB" as
 * "#E7DDF4", so they agree on which moods match.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonClass
import app.diary.model.MoodInfo

@JsonClass(generateAdapter = true)
data class CloudMood(
    var uuid: String,
    var name: String,
    var sortNum: Int,
    var lastUpdateTime: Long,
    var status: Int,
    var score: Float,
    var type: Int,
    var coreFileName: String,
    var moodColor: String,
    var nameOverride: String? = null,
    var contentUpdateTime: Long? = null,
) {

    companion object {
        const val TAG: String = "CloudMood"

        /**
         * A contentUpdateTime of 0 or below becomes null; for example, 0 is stored as absent and
         * 1700 is kept.
         */
        fun generateByModel(model: MoodInfo): CloudMood {
            return CloudMood(
                model.uuid,
                model.name,
                model.sortNum,
                model.lastUpdateTime,
                model.status,
                model.score,
                model.type,
                model.coreFileName,
                model.moodColor,
                model.nameOverride,
                model.contentUpdateTime.takeIf { it > 0L }
            )
        }
    }

    /**
     * Passes null as the first MoodInfo argument and turns a null contentUpdateTime back into 0,
     * so generateByModel followed by this call keeps the same values.
     */
    fun generateMoodInfo(): MoodInfo {
        return MoodInfo(
            null,
            name,
            sortNum,
            lastUpdateTime,
            uuid,
            status,
            score,
            type,
            coreFileName,
            moodColor,
            nameOverride,
            contentUpdateTime ?: 0L
        )
    }

    /**
     * Unlike the data-class equals, this treats a null contentUpdateTime and 0 as equal and maps
     * the color alias. Float == compares numerically, so -0.0 matches 0.0.
     */
    fun hasSameCloudContent(other: CloudMood): Boolean {
        return uuid == other.uuid &&
            name == other.name &&
            nameOverride == other.nameOverride &&
            (contentUpdateTime ?: 0L) == (other.contentUpdateTime ?: 0L) &&
            sortNum == other.sortNum &&
            lastUpdateTime == other.lastUpdateTime &&
            status == other.status &&
            score == other.score &&
            type == other.type &&
            coreFileName == other.coreFileName &&
            (if (moodColor.equals("#FCDBDB", ignoreCase = true)) "#E7DDF4" else moodColor) ==
            (if (other.moodColor.equals("#FCDBDB", ignoreCase = true)) "#E7DDF4" else other.moodColor)
    }

    /**
     * Status 3 is the only value this class treats as deleted.
     */
    fun isDeleted(): Boolean = status == 3

    fun normalizedForCloud(): CloudMood {
        // Turns -0.0 into 0.0, maps "#FCDBDB" to "#E7DDF4" and drops non-positive update times
        return copy(
            score = if (score == 0f) 0f else score,
            moodColor = if (moodColor.equals("#FCDBDB", ignoreCase = true)) "#E7DDF4" else moodColor,
            contentUpdateTime = contentUpdateTime?.takeIf { it > 0L }
        )
    }

    /**
     * Only type 0 moods can need it, and then only when deleted, renamed through nameOverride, or
     * carrying a positive contentUpdateTime.
     */
    fun requiresMoodEditVersion(): Boolean {
        return type == 0 && (
            isDeleted() ||
                nameOverride != null ||
                (contentUpdateTime ?: 0L) > 0L
            )
    }
}
