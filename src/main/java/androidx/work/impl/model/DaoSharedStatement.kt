package androidx.work.impl.model

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

/**
 * The shared write statements of the database's DAOs, one class for all of them; the tag chooses
 * the SQL. A tag whose statement is created but never run by its DAO has no SQL here and fails
 * when acquired.
 */
class DaoSharedStatement(database: RoomDatabase, @JvmField val tag: Int) : SharedSQLiteStatement(database) {

    public override fun createQuery(): String = when (tag) {
        // NamedPlace DAO: the archive restore clears every place before writing the archived ones.
        20 -> "DELETE FROM NamedPlace"
        // NamedPlace DAO: binds the joined place ids, the meta time and the diary id.
        21 -> "UPDATE Diary SET placeIds = ?, metaUpdateTime = ? WHERE id = ?"
        // DiaryDao.updateDiaryMeta: comments JSON, meta time, uuid.
        24 -> "UPDATE Diary SET commentsJson = ?, metaUpdateTime = ? WHERE uuid = ?"
        // DiaryDao.deleteByUuid.
        25 -> "DELETE FROM Diary WHERE uuid = ?"
        // DiaryDao: the cloud restore empties the table before writing the backup.
        26 -> "DELETE FROM Diary"
        // DiaryDao.updateDiaryText: draft content, uuid.
        27 -> "UPDATE Diary SET draftContent = ? WHERE uuid = ?"
        // DiaryDao.updateStatusByUuid: status, last update time, uuid.
        28 -> "UPDATE Diary SET status = ?, lastUpdateTime = ? WHERE uuid = ?"
        // HeadInfo, TagLab and TemplateInfo DAOs: emptied by the cloud restore.
        30 -> "DELETE FROM HeadInfo"
        37 -> "DELETE FROM TagLab"
        38 -> "DELETE FROM TemplateInfo"
        // NoteBookSettings DAO: the notebook archive restore clears every notebook first.
        36 -> "DELETE FROM NoteBookSettings"
        // UserInfo DAO: the account is signed out.
        31 -> "DELETE FROM UserInfo"
        else -> throw IllegalStateException("No statement for tag $tag")
    }
}
