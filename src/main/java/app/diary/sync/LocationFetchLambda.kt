/*
 * Suspend function object that switches to Dispatchers.Main.immediate and runs
 * AwaitSessionAddressCoroutine for the editor's scoped launcher and this diary's uuid, returning
 * that coroutine's result.
 */
package app.diary.sync

import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.location.AwaitSessionAddressCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocationFetchLambda(private val saver: DiaryDraftSaver, private val diary: Diary) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val scopedLauncher = saver.vm.scopedLauncher
        val uuid = diary.uuid
        return withContext(Dispatchers.Main.immediate, AwaitSessionAddressCoroutine(scopedLauncher, uuid))
    }
}
