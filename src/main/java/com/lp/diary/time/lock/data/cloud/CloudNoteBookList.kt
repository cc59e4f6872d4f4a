/*
 * Builds a JSON-ready snapshot of every notebook row in the Room database and converts it to and
 * from JSON with Moshi. generateLocalModelByDB runs a raw query over NoteBookSettings sorted by
 * sortNum and maps each row into a NoteBook. It then passes each NoteBook through
 * CloudNoteBook.generateByModel to fill notebookList. generateLocalModelJson chains that database
 * read with serialization, while the instance method serializes an already-built object. The two
 * parsing methods are identical.
 */
package com.lp.diary.time.lock.data.cloud

import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import android.util.Log
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import androidx.room.util.getColumnIndexOrThrow
import app.diary.model.NoteBookSettings as NoteBook
import app.feature.AppBridge

/**
 * When a JSON object omits a field, the generated adapter falls back to these constructor
 * defaults: an empty list, and 3 for minVersion.
 */
@JsonClass(generateAdapter = true)
data class CloudNoteBookList(
    val notebookList: MutableList<CloudNoteBook> = mutableListOf(),
    var minVersion: Int = 3,
) {


    /**
     * Serializes this instance exactly as it stands without touching the database, building a
     * fresh Moshi instance on every call.
     */
    fun generateLocalModelJsonBySelf(): String {
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(CloudNoteBookList::class.java)
        val json = jsonAdapter.toJson(this)
        Log.i(TAG, "${Thread.currentThread().name}:generateLocalModelJsonBySelf toJson = $json")
        return json
    }


    companion object {

        const val TAG = "CloudNoteBookList"




        /**
         * Must run off the main thread, because Room's assertNotMainThread rejects main-thread
         * calls unless main-thread queries were enabled on the database.
         */
        fun generateLocalModelByDB(): CloudNoteBookList {
            val noteBookList = CloudNoteBookList()

            // Reads every notebook row, ordered by sortNum
            val db = AppBridge.getDatabase()
            // The statement comes from Room's pool with zero bind arguments and is handed back by
            // release() in the finally block.
            val statement = RoomSQLiteQuery.acquire("SELECT * FROM NoteBookSettings ORDER BY sortNum ASC", 0)
            val database: RoomDatabase = db
            database.assertNotMainThread()
            val cursor = database.query(statement)
            val noteBooks = try {
                // Column lookups throw before any row is read if the table lacks one of these
                // columns.
                val propertiesIndex = getColumnIndexOrThrow(cursor, "properties")
                val nameIndex = getColumnIndexOrThrow(cursor, "name")
                val bgIndex = getColumnIndexOrThrow(cursor, "bg")
                val sortNumIndex = getColumnIndexOrThrow(cursor, "sortNum")
                val lastUpdateTimeIndex = getColumnIndexOrThrow(cursor, "lastUpdateTime")
                val uuidIndex = getColumnIndexOrThrow(cursor, "uuid")
                val statusIndex = getColumnIndexOrThrow(cursor, "status")
                val result = ArrayList<NoteBook>(cursor.count)
                while (cursor.moveToNext()) {
                    // Only properties, name, bg and uuid are null-checked. sortNum, lastUpdateTime and
                    // status are read directly as numbers.
                    val properties = if (cursor.isNull(propertiesIndex)) null else cursor.getString(propertiesIndex)
                    val name = if (cursor.isNull(nameIndex)) null else cursor.getString(nameIndex)
                    val bg = if (cursor.isNull(bgIndex)) null else cursor.getString(bgIndex)
                    val sortNum = cursor.getInt(sortNumIndex)
                    val lastUpdateTime = cursor.getLong(lastUpdateTimeIndex)
                    val uuid = if (cursor.isNull(uuidIndex)) null else cursor.getString(uuidIndex)
                    val status = cursor.getInt(statusIndex)
                    // Missing uuid, name or bg become empty strings, while a missing properties
                    // value is passed on as null.
                    result.add(NoteBook(uuid.orEmpty(), name.orEmpty(), bg.orEmpty(), sortNum, lastUpdateTime, status, properties))
                }
                result
            } finally {
                cursor.close()
                statement.release()
            }
            // Conversion happens after the cursor is closed and keeps the ascending sortNum order;
            // no rows yields an empty list.
            noteBooks.forEach {
                val cloudNoteBook = CloudNoteBook.generateByModel(it)
                noteBookList.notebookList.add(cloudNoteBook)
            }
            return noteBookList
        }


        fun generateLocalModelJson(): String {
            val localModel = generateLocalModelByDB()
            val moshi = Moshi.Builder().build()
            val jsonAdapter = moshi.adapter(CloudNoteBookList::class.java)
            val json = jsonAdapter.toJson(localModel)
            Log.i(TAG, "${Thread.currentThread().name}:toJson = $json")
            return json
        }

        /**
         * Malformed JSON makes Moshi throw rather than return null; a literal JSON null returns
         * null.
         */
        fun generateLocalModelByJson(json: String): CloudNoteBookList? {
            val moshi = Moshi.Builder().build()
            val jsonAdapter = moshi.adapter(CloudNoteBookList::class.java)
            val noteBookList = jsonAdapter.fromJson(json)
            Log.i(TAG, "${Thread.currentThread().name}:fromJson = $noteBookList")
            return noteBookList
        }

        /**
         * Behaves exactly like generateLocalModelByJson, including the throw on malformed input
         * and the null result.
         */
        fun generateModelByJson(json: String): CloudNoteBookList? {
            val moshi = Moshi.Builder().build()
            val jsonAdapter = moshi.adapter(CloudNoteBookList::class.java)
            val noteBookList = jsonAdapter.fromJson(json)
            Log.i(TAG, "${Thread.currentThread().name}:fromJson = $noteBookList")
            return noteBookList
        }


    }

}
