package app.bridge2

import androidx.room.Dao
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.work.impl.model.b_2
import androidx.work.impl.model.u_2
import app.diary.model.HeadInfo

/**
 * The HeadInfo table's DAO: the head icons and texts shown above the timeline. The database sets
 * every field right after construction.
 */
@Dao
class ChallengeDao {
    lateinit var db: RoomDatabase
    lateinit var insertionAdapter: b_2
    lateinit var deletionOrUpdateAdapter: u_2
    /** DELETE FROM HeadInfo. */
    lateinit var deleteAllStatement: SharedSQLiteStatement

    fun insert(info: HeadInfo) = inTransaction(db) { insertionAdapter.insert(info) }

    fun update(info: HeadInfo) = inTransaction(db) { deletionOrUpdateAdapter.handle(info) }

    fun getAll(): ArrayList<HeadInfo> = queryRows(db, "SELECT * FROM HeadInfo", emptyList()) { cursor ->
        HeadInfo(
            cursor.intOrNull("id"), cursor.string("icon"), cursor.string("content"), cursor.int("isSys") != 0,
            cursor.string("challengeInfo"), cursor.long("lastUpdateTime")
        )
    }
}
