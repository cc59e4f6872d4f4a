package app.bridge2

import androidx.room.Dao
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.work.impl.model.DaoInsertionAdapter
import androidx.work.impl.model.DaoDeletionOrUpdateAdapter
import app.diary.model.HeadInfo
import app.mine.HeadIconData

/**
 * The HeadInfo table's DAO: the head icons and texts shown above the timeline. The database sets
 * every field right after construction.
 */
@Dao
class ChallengeDao {
    lateinit var db: RoomDatabase
    lateinit var insertionAdapter: DaoInsertionAdapter
    lateinit var deletionOrUpdateAdapter: DaoDeletionOrUpdateAdapter
    /** DELETE FROM HeadInfo. */
    lateinit var deleteAllStatement: SharedSQLiteStatement

    fun insert(info: HeadInfo) = inTransaction(db) { insertionAdapter.insert(info) }

    fun update(info: HeadInfo) = inTransaction(db) { deletionOrUpdateAdapter.handle(info) }

    /** Stores [icon] as the head icon: the first row keeps its text, or a row is inserted. */
    fun saveHeadIcon(icon: HeadIconData) {
        val current = getAll().firstOrNull()
        val now = System.currentTimeMillis()
        if (current != null) {
            update(current.copy(icon = icon.name, isSys = !icon.custom, lastUpdateTime = now))
        } else {
            insert(HeadInfo(null, icon.name, "", !icon.custom, "", now))
        }
    }

    fun getAll(): ArrayList<HeadInfo> = queryRows(db, "SELECT * FROM HeadInfo", emptyList()) { cursor ->
        HeadInfo(
            cursor.intOrNull("id"), cursor.string("icon"), cursor.string("content"), cursor.int("isSys") != 0,
            cursor.string("challengeInfo"), cursor.long("lastUpdateTime")
        )
    }
}
