/*
 * Holds the list of per-diary sync records, plus layout fields, that travel together as one JSON
 * document. It builds that list either from the local diary database or from a given set of UUIDs.
 * Each companion function creates a fresh Moshi, serializes or parses through the adapter for
 * CloudSyncInfoList, and logs the full result with the current thread name. generateLocalModelJson
 * chains generateLocalModelByDB into serialization, while generateLocalModelJsonBySelf serializes
 * an existing instance, such as one returned by cloneNew.
 */
package com.lp.diary.time.lock.data.cloud

import android.util.Log
import com.lp.diary.time.lock.database.table.Diary
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import app.bridge2.DiaryDaoImpl
import app.bridge2.DiaryRepository
import app.feature.AppBridge
import app.diary.sync.LocalFileHelper

/**
 * The defaults give an empty mutable list and minVersion 10 when the object is built without
 * arguments or the JSON omits those keys.
 */
@JsonClass(generateAdapter = true)
data class CloudSyncInfoList(
    val syncInfoList: MutableList<CloudSyncInfo> = mutableListOf(),
    var minVersion: Int = 10,
    /// layout data
    var layout: String? = null,
    var layoutStatus: String? = null,
    var layoutSourceMissing: Boolean? = null,
) {
    /**
     * 深拷贝
     */
    fun cloneNew(): CloudSyncInfoList {
        // Each element is copied with data-class copy(), so replacing fields on the clone's
        // records or editing its list leaves the original list untouched.
        val newList = mutableListOf<CloudSyncInfo>()
        syncInfoList.forEach {
            newList.add(it.copy())
        }
        return CloudSyncInfoList(
            syncInfoList = newList,
            minVersion = minVersion,
            layout = layout,
            layoutStatus = layoutStatus,
            layoutSourceMissing = layoutSourceMissing,
        )
    }

    companion object {
        const val TAG = "DiaryCloudModel"

        fun generateLocalModelByJson(json: String): CloudSyncInfoList? {
            val moshi = Moshi.Builder().build()
            val jsonAdapter = moshi.adapter(CloudSyncInfoList::class.java)
            // Returns null when the JSON is the literal null. Malformed or mismatched JSON throws
            // from Moshi instead.
            val fromJson = jsonAdapter.fromJson(json)
            val msg = "fromJson = $fromJson"
            Log.i(TAG, "${Thread.currentThread().name}:$msg")
            return fromJson
        }

        fun generateLocalModelByDB(): CloudSyncInfoList{
            val list = CloudSyncInfoList()

            // The cast to DiaryDaoImpl throws ClassCastException if the DAO is some other
            // implementation.
            val myDao = (AppBridge.getDatabase().diaryDao() as DiaryDaoImpl)
            @Suppress("UNCHECKED_CAST")
            val allDiaries = myDao.getAllSummaries() as ArrayList<Diary>
            allDiaries.forEach { tbrecord ->
                val diaryUUID = tbrecord.uuid
                if (!diaryUUID.isBlank()) {
                    // A diary is skipped only when it has non-empty draft content and no local
                    // content file. Example: a draft with a local file is still added.
                    if (!tbrecord.draftContent.isNullOrEmpty() &&
                        !LocalFileHelper.hasDiaryContent(diaryUUID)
                    ) {
                        // 只有草稿、没有本地文件的日记直接跳过
                        val content = StringBuilder()
                        content.append("忽略本日记，因为这个是纯纯稿，没有本地文件 ")
                            .append("uuid:").append(diaryUUID)
                            .append(" ---- ")
                            .append("draftContent:").append(tbrecord.draftContent)
                            .append(" ---- ")
                            .append("moodIds:").append(tbrecord.moodIds)
                        Log.i(
                            TAG,
                            "${Thread.currentThread().name}:$content"
                        )
                    } else {
                        list.syncInfoList.add(CloudSyncInfo.generateByModel(tbrecord))
                    }
                }
            }
            return list
        }

        fun generateLocalModelByTargetUUIDs(pendingSyncIdsSets: Array<String>): CloudSyncInfoList {
            val list = CloudSyncInfoList()

            // Blank ids are dropped. UUIDs with no matching row are silently left out, and a
            // repeated id adds its record twice.
            val uuidlist = pendingSyncIdsSets.filter { !it.isBlank() }

            uuidlist.forEach {
                val tbrecord = (DiaryRepository.queryByUuid(AppBridge.getDatabase().diaryDao(), it)).firstOrNull()
                if (tbrecord != null) {
                    list.syncInfoList.add(CloudSyncInfo.generateByModel(tbrecord))
                }
            }
            return list
        }

        fun generateLocalModelJson(): String {
            val moshi = Moshi.Builder().build()
            val jsonAdapter = moshi.adapter(CloudSyncInfoList::class.java)
            val model = generateLocalModelByDB()
            val json = jsonAdapter.toJson(model)
            val msg = "toJson = $json"
            Log.i(TAG, "${Thread.currentThread().name}:$msg")
            return json
        }
    }

    /**
     * 使用本地本身模型生成JSON
     */
    fun generateLocalModelJsonBySelf(): String {
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(CloudSyncInfoList::class.java)
        // Serializes this instance as it stands, including minVersion and the layout fields,
        // without rereading the database.
        val json = jsonAdapter.toJson(this)
        val msg = "generateLocalModelJsonBySelf toJson = $json"
        Log.i(TAG, "${Thread.currentThread().name}:$msg")
        return json
    }
}
