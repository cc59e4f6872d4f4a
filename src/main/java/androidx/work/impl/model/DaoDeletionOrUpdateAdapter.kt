package androidx.work.impl.model

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

/**
 * The deletion and update adapters of the database's DAOs, one class for all of them: the tag
 * chooses the table and whether the row is deleted or updated. Rows are matched by primary key.
 * 1 update / 2 delete Diary, 3 delete / 4 update HeadInfo, 5 delete / 6 update MoodInfo,
 * 7 delete / 8 update NoteBookSettings, 9 delete / 10 update TagLab, 11 delete / 12 update
 * TemplateInfo, 13 update / 14 delete UserInfo.
 */
class DaoDeletionOrUpdateAdapter(database: RoomDatabase, @JvmField val tag: Int) : EntityDeletionOrUpdateAdapter<Any>(database) {

    private val table: String
        get() = when (tag) {
            1, 2 -> "Diary"
            3, 4 -> "HeadInfo"
            5, 6 -> "MoodInfo"
            7, 8 -> "NoteBookSettings"
            9, 10 -> "TagLab"
            11, 12 -> "TemplateInfo"
            13, 14 -> "UserInfo"
            else -> throw IllegalStateException("No deletion or update adapter for tag $tag")
        }

    private val isDelete: Boolean
        get() = tag in intArrayOf(2, 3, 5, 7, 9, 11, 14)

    private val columns: List<String>
        get() = when (tag) {
            1, 2 -> DaoInsertionAdapter.DIARY_COLUMNS
            3, 4 -> DaoInsertionAdapter.HEAD_INFO_COLUMNS
            5, 6 -> DaoInsertionAdapter.MOOD_INFO_COLUMNS
            7, 8 -> DaoInsertionAdapter.NOTE_BOOK_SETTINGS_COLUMNS
            9, 10 -> DaoInsertionAdapter.TAG_LAB_COLUMNS
            11, 12 -> DaoInsertionAdapter.TEMPLATE_INFO_COLUMNS
            else -> DaoInsertionAdapter.USER_INFO_COLUMNS
        }

    /** NoteBookSettings is keyed by uuid, every other table by id; both come first in the row. */
    private val keyColumn: String
        get() = columns[0]

    public override fun createQuery(): String =
        if (isDelete) {
            "DELETE FROM `$table` WHERE `$keyColumn` = ?"
        } else {
            "UPDATE OR ABORT `$table` SET ${columns.joinToString(",") { "`$it` = ?" }} WHERE `$keyColumn` = ?"
        }

    public override fun bind(statement: SupportSQLiteStatement, entity: Any) {
        val values = DaoInsertionAdapter.rowValues(entity)
        if (isDelete) {
            DaoInsertionAdapter.bindAll(statement, 1, values.subList(0, 1))
        } else {
            DaoInsertionAdapter.bindAll(statement, 1, values)
            DaoInsertionAdapter.bindAll(statement, values.size + 1, values.subList(0, 1))
        }
    }
}
