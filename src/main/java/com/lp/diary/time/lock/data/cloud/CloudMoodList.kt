/*
 * Holds the set of moods exchanged with the cloud, together with the minimum version needed to
 * read them. It converts that set to and from JSON through Moshi. Outgoing data goes database
 * moods, then CloudMood items, then a normalized copy, then a JSON string. Incoming JSON is
 * decoded straight into a CloudMoodList, which may be null.
 */
package com.lp.diary.time.lock.data.cloud

import android.util.Log
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import app.feature.AppBridge
import app.diary.model.MoodInfo

/**
 * generateAdapter makes Moshi use CloudMoodListJsonAdapter for this class.
 */
@JsonClass(generateAdapter = true)
data class CloudMoodList(
    val moodList: MutableList<CloudMood> = mutableListOf(),
    var minVersion: Int = 10
) {
    /**
     * Builds a copy for upload and leaves this instance and its list unchanged.
     */
    internal fun normalizedForCloud(): CloudMoodList {
        // Moods that need the mood-edit feature raise the required version to at least 10
        val effectiveMinVersion = if (moodList.any(CloudMood::requiresMoodEditVersion)) {
            // For example, a stored minVersion of 7 becomes 10, while 12 stays 12.
            maxOf(minVersion, 10)
        } else {
            minVersion
        }
        // Sorting by sortNum, with uuid breaking ties, gives the same order and the same JSON for
        // the same moods regardless of database order.
        val normalizedMoodList = moodList
            .map(CloudMood::normalizedForCloud)
            .sortedWith(compareBy<CloudMood> { it.sortNum }.thenBy { it.uuid })
            .toMutableList()
        return copy(
            moodList = normalizedMoodList,
            minVersion = effectiveMinVersion
        )
    }

    fun generateLocalModelJsonBySelf(): String {
        val builder: Moshi.Builder = Moshi.Builder()
        // A new Moshi instance is built on every call, so no adapter cache is shared between
        // calls.
        val moshi: Moshi = builder.build()
        val jsonAdapter: JsonAdapter<CloudMoodList> = moshi.adapter(CloudMoodList::class.java)
        val toJson: String = jsonAdapter.toJson(normalizedForCloud())
        val message = "generateLocalModelJsonBySelf toJson = $toJson"
        Log.i(TAG, "${Thread.currentThread().name}:$message")
        return toJson
    }

    companion object {
        const val TAG: String = "CloudMoodList"

        fun generateModelByJson(json: String): CloudMoodList? {
            val builder: Moshi.Builder = Moshi.Builder()
            val jsonAdapter: JsonAdapter<CloudMoodList> = builder.build().adapter(CloudMoodList::class.java)
            // Moshi returns null for a JSON null literal and throws on malformed input or a
            // missing required field.
            val fromJson: CloudMoodList? = jsonAdapter.fromJson(json)
            val message = "fromJson = $fromJson"
            Log.i(TAG, "${Thread.currentThread().name}:$message")
            return fromJson
        }

        fun generateLocalModelByDB(): CloudMoodList {
            val moodList = CloudMoodList()
            // Moods are converted in the order the database returns them; sorting happens only in
            // normalizedForCloud.
            val list = AppBridge.getDatabase().moodDataAccess().loadAllMoods() as ArrayList<MoodInfo>
            for (item in list) {
                moodList.moodList.add(CloudMood.generateByModel(item))
            }
            return moodList
        }

        /**
         * Runs the whole outgoing path: database, then model, then normalized JSON.
         */
        fun generateLocalModelJson(): String {
            return generateLocalModelByDB().generateLocalModelJsonBySelf()
        }
    }
}
