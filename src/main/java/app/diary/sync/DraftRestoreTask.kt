package app.diary.sync

import app.bridge2.DiaryDaoImpl
import app.diary.content.DiarySyncRepository

/**
 * Puts the draft the diary had when the editor opened ([draftContent], empty for none) back into
 * its row, so a discarded edit leaves no auto-saved draft behind. The sync record is read first,
 * in the same transaction, as the draft saver does.
 */
class DraftRestoreTask(
    val repository: DiarySyncRepository,
    val uuid: String,
    val draftContent: String,
) : Runnable {
    override fun run() {
        repository.database.runInTransaction {
            repository.metadataOf(uuid)
            (repository.database.diaryDao() as DiaryDaoImpl).updateDiaryText(uuid, draftContent)
        }
    }
}
