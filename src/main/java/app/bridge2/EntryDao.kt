package app.bridge2

import androidx.room.Dao
import androidx.room.RoomDatabase
import androidx.work.impl.model.b_2
import androidx.work.impl.model.h_2
import androidx.work.impl.model.u_2
import app.diary.model.TagLab

/** The TagLab table's DAO: the diary's tags, ordered by sortNum. */
@Dao
class EntryDao(@JvmField val db: RoomDatabase) {
    @JvmField
    val insertionAdapter = b_2(db, 14)
    @JvmField
    val deletionAdapter = u_2(db, 9)
    @JvmField
    val updateAdapter = u_2(db, 10)
    /** DELETE FROM TagLab. */
    @JvmField
    val deleteAllStatement = h_2(db, 37)

    fun insert(tag: TagLab) = inTransaction(db) { insertionAdapter.insert(tag) }

    fun update(tag: TagLab) = inTransaction(db) { updateAdapter.handle(tag) }

    fun delete(tag: TagLab) = inTransaction(db) { deletionAdapter.handle(tag) }

    fun getAll(): ArrayList<TagLab> = queryRows(db, "SELECT * FROM TagLab ORDER BY sortNum ASC", emptyList(), ::readTag)

    fun findByUuid(uuid: String?): ArrayList<TagLab> =
        queryRows(db, "SELECT * FROM TagLab WHERE uuid = ?", listOf(uuid), ::readTag)

    fun findById(id: Int): TagLab? =
        queryRows(db, "SELECT * FROM TagLab WHERE id = ?", listOf(id), ::readTag).firstOrNull()

    fun loadTagsByUuid(uuid: String?): ArrayList<TagLab> = findByUuid(uuid)

    private fun readTag(cursor: android.database.Cursor) = TagLab(
        cursor.intOrNull("id"), cursor.string("name"), cursor.int("sortNum"), cursor.long("lastUpdateTime"),
        cursor.string("uuid"), cursor.int("status")
    )
}
