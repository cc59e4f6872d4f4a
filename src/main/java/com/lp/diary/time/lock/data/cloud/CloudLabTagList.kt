/*
 * Builds the cloud-side list of tags from the local TagLab table and moves it to and from JSON
 * with Moshi. The database path runs a blocking raw Room query and maps each row to TagLab, then
 * to CloudLabTag. The resulting list keeps the query's sortNum-descending order. The JSON helpers
 * build a fresh Moshi instance on each call. Each helper logs the whole JSON or parsed model at
 * info level with the calling thread's name.
 */
package com.lp.diary.time.lock.data.cloud

import android.database.Cursor
import android.util.Log
import app.diary.model.TagLab
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import com.lp.diary.time.lock.database.AppDatabase_Impl
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import androidx.room.util.query
import app.feature.AppBridge

@JsonClass(generateAdapter = true)
data class CloudLabTagList(
    val tagLabList : MutableList<CloudLabTag> = ArrayList(),
    var minVersion : Int = 10
) {


    companion object {
        const val TAG = "DiaryCloudModel"


        fun generateLocalModelByDB(): CloudLabTagList {
            val resultCloudModel = CloudLabTagList()
            val labTagDao = AppBridge.getDatabase().entryDao()
            // Takes zero bind arguments. The statement comes from Room's pool and must be
            // released, which the finally block does.
            val statement = RoomSQLiteQuery.acquire("SELECT * FROM TagLab ORDER BY sortNum DESC", 0)
            val db = labTagDao.db as AppDatabase_Impl
            // Room's check that this blocking query does not run inside a suspending transaction
            // on this thread.
            db.assertNotSuspendingTransaction()
            val cursor: Cursor = query(db, statement, false, null)
            val resultModelList = try {
                // Each lookup throws if its column is missing, before any row is read; the finally
                // block still closes the cursor.
                val idIndex = getColumnIndexOrThrow(cursor, "id")
                val nameIndex = getColumnIndexOrThrow(cursor, "name")
                val sortNumIndex = getColumnIndexOrThrow(cursor, "sortNum")
                val lastUpdateTimeIndex = getColumnIndexOrThrow(cursor, "lastUpdateTime")
                val uuidIndex = getColumnIndexOrThrow(cursor, "uuid")
                val statusIndex = getColumnIndexOrThrow(cursor, "status")
                // Presized to the row count; an empty table yields an empty list.
                val tagModels = ArrayList<TagLab>(cursor.count)
                while (cursor.moveToNext()) {
                    // id is read as nullable. The remaining columns are read directly.
                    val id = if (cursor.isNull(idIndex)) null else cursor.getInt(idIndex)
                    val name = cursor.getString(nameIndex)
                    val sortNum = cursor.getInt(sortNumIndex)
                    val lastUpdateTime = cursor.getLong(lastUpdateTimeIndex)
                    val uuid = cursor.getString(uuidIndex)
                    val status = cursor.getInt(statusIndex)
                    tagModels.add(TagLab(id, name, sortNum, lastUpdateTime, uuid, status))
                }
                tagModels
            } finally {
                cursor.close()
                statement.release()
            }
            for (tagModel in resultModelList) {
                // The row id is not carried into CloudLabTag; only uuid and the other fields are.
                val cloudTagModel = CloudLabTag.generateByModel(tagModel)
                resultCloudModel.tagLabList.add(cloudTagModel)
            }
            return resultCloudModel
        }


        fun generateLocalModelJson(): String {
            val moshi: Moshi = Moshi.Builder().build()
            val resultCloudModel = generateLocalModelByDB()
            val jsonAdapter1: JsonAdapter<CloudLabTagList> =
                moshi.adapter(CloudLabTagList::class.java)
            val json: String = jsonAdapter1.toJson(resultCloudModel)
            Log.i(TAG, Thread.currentThread().name + ":" + "toJson = $json")
            return json
        }

        fun generateModelByJson(json: String): CloudLabTagList? {
            val moshi: Moshi = Moshi.Builder().build()
            val jsonAdapter: JsonAdapter<CloudLabTagList> =
                moshi.adapter(CloudLabTagList::class.java)
            // Moshi returns null for a JSON null literal and throws on malformed input or missing
            // required fields.
            val cloudModel = jsonAdapter.fromJson(json)
            Log.i(TAG, Thread.currentThread().name + ":" + "fromJson = $cloudModel")
            return cloudModel

        }
    }

    /**
     * Serializes this instance as it stands, without reading the database.
     */
    fun generateLocalModelJsonBySelf(): String {
        val moshi: Moshi = Moshi.Builder().build()
        val jsonAdapter1: JsonAdapter<CloudLabTagList> = moshi.adapter(CloudLabTagList::class.java)
        val json: String = jsonAdapter1.toJson(this)
        Log.i(TAG, Thread.currentThread().name + ":" + "generateLocalModelJsonBySelf toJson = $json")
        return json
    }

}
