package com.lp.diary.time.lock.data.cloud

import L3.A_2
import L3.s_2
import android.util.Log
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import database.DatabaseHolder
import entity.NoteBook
import ye.D_2

/**
 * Moshi serializes this class with the generated CloudNoteBookListJsonAdapter. minVersion falls
 * back to 3 when the JSON omits it.
 */
@JsonClass(generateAdapter = true)
data class CloudNoteBookList(
    val notebookList: MutableList<CloudNoteBook> = mutableListOf(),
    var minVersion: Int = 3,
) {


    fun generateLocalModelJsonBySelf(): String {
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(CloudNoteBookList::class.java)
        val json = jsonAdapter.toJson(this)
        Log.i(TAG, "${Thread.currentThread().name}:generateLocalModelJsonBySelf toJson = $json")
        return json
    }


    companion object {

        const val TAG = "CloudNoteBookList"




        fun generateLocalModelByDB(): CloudNoteBookList {
            val noteBookList = CloudNoteBookList()

            // Reads every notebook row, ordered by sortNum
            val backAction = DatabaseHolder.instance().backAction()
            // Rows come back in ascending sortNum order, and notebookList keeps that order. An
            // empty table yields an empty list, not null.
            val statement = A_2.d(0, "SELECT * FROM NoteBook ORDER BY sortNum ASC")
            val database: s_2 = backAction.db
            database.b()
            val cursor = database.l(statement)
            val noteBooks = try {
                val idIndex = D_2.j(cursor, "id")
                val nameIndex = D_2.j(cursor, "name")
                val bgIndex = D_2.j(cursor, "bg")
                val sortNumIndex = D_2.j(cursor, "sortNum")
                val lastUpdateTimeIndex = D_2.j(cursor, "lastUpdateTime")
                val uuidIndex = D_2.j(cursor, "uuid")
                val statusIndex = D_2.j(cursor, "status")
                val result = ArrayList<NoteBook>(cursor.count)
                while (cursor.moveToNext()) {
                    // Only id, name, bg and uuid are null-checked. sortNum, lastUpdateTime and
                    // status are read directly as numbers.
                    val id = if (cursor.isNull(idIndex)) null else cursor.getInt(idIndex)
                    val name = if (cursor.isNull(nameIndex)) null else cursor.getString(nameIndex)
                    val bg = if (cursor.isNull(bgIndex)) null else cursor.getString(bgIndex)
                    val sortNum = cursor.getInt(sortNumIndex)
                    val lastUpdateTime = cursor.getLong(lastUpdateTimeIndex)
                    val uuid = if (cursor.isNull(uuidIndex)) null else cursor.getString(uuidIndex)
                    val status = cursor.getInt(statusIndex)
                    result.add(NoteBook(id, name, bg, sortNum, lastUpdateTime, uuid, status))
                }
                result
            } finally {
                cursor.close()
                statement.g()
            }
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

        fun generateLocalModelByJson(json: String): CloudNoteBookList? {
            val moshi = Moshi.Builder().build()
            val jsonAdapter = moshi.adapter(CloudNoteBookList::class.java)
            // Moshi returns null for the JSON literal null and throws on malformed input or a
            // wrong field type.
            val noteBookList = jsonAdapter.fromJson(json)
            Log.i(TAG, "${Thread.currentThread().name}:fromJson = $noteBookList")
            return noteBookList
        }

        /**
         * This has the same body as generateLocalModelByJson.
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
