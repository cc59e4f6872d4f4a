package app.backup2

import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupWorker

class LocalBackupWaitAction(private val worker: LocalBackupWorker){
    suspend operator fun invoke() {
        // Does nothing unless the worker's finished flag is set.
        if (worker.finished){
            worker.coroutineScope.complete()
        }
    }
}
