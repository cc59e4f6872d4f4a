/*
 * Reads and writes notebook settings rows through Room. The two queries map each cursor row into a
 * NoteBookSettings, column by column. The two writes pass a settings object to a prebuilt adapter
 * inside a transaction. All four methods call assertNotMainThread before touching the database.
 * Both queries close the cursor and release the pooled statement in a finally block, even when a
 * column lookup throws. The adapters are created once, when the DAO is constructed, and every call
 * reuses them.
 */
package app.bridge2

import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import app.diary.model.NoteBookSettings
import com.lp.diary.time.lock.database.AppDatabase_Impl

/**
 * Reads and writes the NoteBookSettings table; handed out by AppDatabase.dataHolder(). It was
 * merged into DataHolder (as its kind 0) together with unrelated roles.
 */
class NoteBookSettingsDao(val database: AppDatabase_Impl) {
    /**
     * Built once with the database and reused by every insertNoteBook call.
     */
    val insertAdapter = androidx.work.impl.model.DaoInsertionAdapter(database, 13)
    /**
     * A val with no initializer, so it must be assigned in init before the object is used;
     * updateNoteBook relies on it.
     */
    val updateAdapter: androidx.work.impl.model.DaoDeletionOrUpdateAdapter
    val clearStatement: androidx.work.impl.model.DaoSharedStatement

    init {
        androidx.work.impl.model.DaoDeletionOrUpdateAdapter(database, 7)
        updateAdapter = androidx.work.impl.model.DaoDeletionOrUpdateAdapter(database, 8)
        androidx.work.impl.model.DaoSharedStatement(database, 35)
        clearStatement = androidx.work.impl.model.DaoSharedStatement(database, 36)
    }

    fun listNoteBooks(): List<NoteBookSettings> {
        // Sorting on uuid after sortNum keeps the order stable when notebooks share a sortNum; for
        // example, two rows with sortNum 0 come back in uuid order. The 0 means the query has no
        // placeholders.
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM NoteBookSettings ORDER BY sortNum, uuid", 0)
        val db: RoomDatabase = database
        // Room throws here when called on the main thread, unless the database allows main-thread
        // queries.
        db.assertNotMainThread()
        val cursor = query(db, statement, false, null)
        try {
            // Each column index is looked up once, before the loop; a missing column throws before
            // any row is read.
            val uuidIndex = getColumnIndexOrThrow(cursor, "uuid")
            val nameIndex = getColumnIndexOrThrow(cursor, "name")
            val bgIndex = getColumnIndexOrThrow(cursor, "bg")
            val sortNumIndex = getColumnIndexOrThrow(cursor, "sortNum")
            val lastUpdateTimeIndex = getColumnIndexOrThrow(cursor, "lastUpdateTime")
            val statusIndex = getColumnIndexOrThrow(cursor, "status")
            val propertiesIndex = getColumnIndexOrThrow(cursor, "properties")
            // Sized from the row count; when there are no rows the method returns an empty list,
            // not null.
            val list = ArrayList<NoteBookSettings>(cursor.count)
            while (cursor.moveToNext()) {
                val uuid: String = cursor.getString(uuidIndex)
                val name: String = cursor.getString(nameIndex)
                val bg: String = cursor.getString(bgIndex)
                val sortNum = cursor.getInt(sortNumIndex)
                val lastUpdateTime = cursor.getLong(lastUpdateTimeIndex)
                val status = cursor.getInt(statusIndex)
                // properties is the only column read as nullable; the other columns are taken as
                // present.
                val properties = if (cursor.isNull(propertiesIndex)) null else cursor.getString(propertiesIndex)
                list.add(NoteBookSettings(uuid, name, bg, sortNum, lastUpdateTime, status, properties))
            }
            return list
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Returns the first matching row, or null when none matches. A null uuid binds SQL NULL, and
     * because `uuid = NULL` is never true in SQL, such a call always returns null.
     */
    fun getNoteBook(uuid: String?): NoteBookSettings? {
        // One placeholder; SQLite bind indices start at 1.
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM NoteBookSettings WHERE uuid = ?", 1)
        if (uuid == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, uuid)
        }
        val db: RoomDatabase = database
        db.assertNotMainThread()
        val cursor = query(db, statement, false, null)
        try {
            val uuidIndex = getColumnIndexOrThrow(cursor, "uuid")
            val nameIndex = getColumnIndexOrThrow(cursor, "name")
            val bgIndex = getColumnIndexOrThrow(cursor, "bg")
            val sortNumIndex = getColumnIndexOrThrow(cursor, "sortNum")
            val lastUpdateTimeIndex = getColumnIndexOrThrow(cursor, "lastUpdateTime")
            val statusIndex = getColumnIndexOrThrow(cursor, "status")
            val propertiesIndex = getColumnIndexOrThrow(cursor, "properties")
            var settings: NoteBookSettings? = null
            // moveToFirst is false on an empty result, so settings stays null.
            if (cursor.moveToFirst()) {
                val id: String = cursor.getString(uuidIndex)
                val name: String = cursor.getString(nameIndex)
                val bg: String = cursor.getString(bgIndex)
                val sortNum = cursor.getInt(sortNumIndex)
                val lastUpdateTime = cursor.getLong(lastUpdateTimeIndex)
                val status = cursor.getInt(statusIndex)
                val properties = if (!cursor.isNull(propertiesIndex)) cursor.getString(propertiesIndex) else null
                settings = NoteBookSettings(id, name, bg, sortNum, lastUpdateTime, status, properties)
            }
            return settings
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Takes Any? and casts it: null or any other type throws before the database is touched.
     */
    fun insertNoteBook(value: Any?) {
        val settings = value as NoteBookSettings
        val db: RoomDatabase = database
        db.assertNotMainThread()
        // setTransactionSuccessful runs only if the insert returns; if it throws, endTransaction
        // rolls the insert back.
        db.beginTransaction()
        try {
            insertAdapter.insert(settings)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Same cast and transaction pattern as insertNoteBook, but the row goes through
     * updateAdapter.handle.
     */
    fun updateNoteBook(value: Any?) {
        val settings = value as NoteBookSettings
        val db: RoomDatabase = database
        db.assertNotMainThread()
        db.beginTransaction()
        try {
            updateAdapter.handle(settings)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
