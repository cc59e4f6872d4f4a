/*
 * Reads and writes TagLab rows: each write runs its adapter inside inTransaction, so it commits
 * only if the adapter returns, and each read goes through queryRows and maps rows with readTag.
 * The adapters and the delete statement are built once per DAO from the same database the reads
 * use.
 */
package app.bridge2

import androidx.room.Dao
import androidx.room.RoomDatabase
import androidx.work.impl.model.DaoInsertionAdapter
import androidx.work.impl.model.DaoSharedStatement
import androidx.work.impl.model.DaoDeletionOrUpdateAdapter
import app.diary.model.TagLab

/** The TagLab table's DAO: the diary's tags, ordered by sortNum. */
@Dao
class EntryDao(@JvmField val db: RoomDatabase) {
    @JvmField
    val insertionAdapter = DaoInsertionAdapter(db, 14)
    @JvmField
    val deletionAdapter = DaoDeletionOrUpdateAdapter(db, 9)
    @JvmField
    val updateAdapter = DaoDeletionOrUpdateAdapter(db, 10)
    /** DELETE FROM TagLab. */
    @JvmField
    val deleteAllStatement = DaoSharedStatement(db, 37)

    fun insert(tag: TagLab) = inTransaction(db) { insertionAdapter.insert(tag) }

    fun update(tag: TagLab) = inTransaction(db) { updateAdapter.handle(tag) }

    fun delete(tag: TagLab) = inTransaction(db) { deletionAdapter.handle(tag) }

    fun getAll(): ArrayList<TagLab> = queryRows(db, "SELECT * FROM TagLab ORDER BY sortNum ASC", emptyList(), ::readTag)

    /**
     * A null uuid binds SQL NULL, and uuid = NULL matches no row, so the list is then empty.
     */
    fun findByUuid(uuid: String?): ArrayList<TagLab> =
        queryRows(db, "SELECT * FROM TagLab WHERE uuid = ?", listOf(uuid), ::readTag)

    /**
     * A primary-key lookup yields at most one row; firstOrNull turns no match into null.
     */
    fun findById(id: Int): TagLab? =
        queryRows(db, "SELECT * FROM TagLab WHERE id = ?", listOf(id), ::readTag).firstOrNull()

    fun loadTagsByUuid(uuid: String?): ArrayList<TagLab> = findByUuid(uuid)

    private fun readTag(cursor: android.database.Cursor) = TagLab(
        cursor.intOrNull("id"), cursor.string("name"), cursor.int("sortNum"), cursor.long("lastUpdateTime"),
        cursor.string("uuid"), cursor.int("status")
    )
}
