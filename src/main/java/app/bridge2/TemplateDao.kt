/*
 * Stores and reads diary templates. Each of the three writes hands one adapter call to
 * inTransaction. Both reads pass a SQL string and its bind arguments to queryRows, which builds
 * every row through readTemplate.
 */
package app.bridge2

import androidx.room.Dao
import androidx.room.RoomDatabase
import androidx.work.impl.model.DaoInsertionAdapter
import androidx.work.impl.model.DaoSharedStatement
import androidx.work.impl.model.DaoDeletionOrUpdateAdapter
import com.lp.diary.time.lock.database.table.TemplateInfo

/** The TemplateInfo table's DAO: the diary templates, ordered by sortNum. */
@Dao
class TemplateDao(@JvmField val db: RoomDatabase) {
    @JvmField
    val insertionAdapter = DaoInsertionAdapter(db, 15)
    @JvmField
    val deletionAdapter = DaoDeletionOrUpdateAdapter(db, 11)
    @JvmField
    val updateAdapter = DaoDeletionOrUpdateAdapter(db, 12)
    /** DELETE FROM TemplateInfo. */
    @JvmField
    val deleteAllStatement = DaoSharedStatement(db, 38)

    /**
     * Each write is a single adapter call wrapped by inTransaction on the same db.
     */
    fun insert(template: TemplateInfo) = inTransaction(db) { insertionAdapter.insert(template) }

    fun update(template: TemplateInfo) = inTransaction(db) { updateAdapter.handle(template) }

    fun delete(template: TemplateInfo) = inTransaction(db) { deletionAdapter.handle(template) }

    fun getAll(): ArrayList<TemplateInfo> =
        queryRows(db, "SELECT * FROM TemplateInfo ORDER BY sortNum ASC", emptyList(), ::readTemplate)

    /**
     * Returns a list rather than a single template, so no match gives an empty list and duplicate
     * uuids all come back.
     */
    fun getByUuid(uuid: String?): ArrayList<TemplateInfo> =
        queryRows(db, "SELECT * FROM TemplateInfo WHERE uuid = ?", listOf(uuid), ::readTemplate)

    /**
     * Columns are read by name. Only id goes through intOrNull and may be null; every other column
     * uses a non-null getter.
     */
    private fun readTemplate(cursor: android.database.Cursor) = TemplateInfo(
        cursor.intOrNull("id"), cursor.string("templateName"), cursor.string("templateDesc"),
        cursor.string("templateJson"), cursor.int("sortNum"), cursor.long("lastUpdateTime"),
        cursor.string("uuid"), cursor.int("status")
    )
}
