package app.diary.sync

import app.diary.content.DiarySyncRepository
import com.lp.diary.time.lock.database.table.Diary
import kotlinx.coroutines.CoroutineScope

/**
 * Records a diary that was stored during this editing session as changed (sync status 2), the
 * same record the diary dialog's confirm action makes, before its cloud sync is scheduled.
 */
class DiaryRefreshCoroutine(val diary: Diary) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DiarySyncRepository.getInstance().markStatus(2, diary.uuid)
    }
}
