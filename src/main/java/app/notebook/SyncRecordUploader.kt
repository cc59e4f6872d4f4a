package app.notebook

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import notebook.Notebook

/** Reads the sync state on the main thread, then saves the notebook on the IO dispatcher. */
class SyncRecordUploader {
    suspend fun invoke(record: Notebook) {
        val serverVersion = withContext(Dispatchers.Main.immediate) { SyncStateLoader().load() }
        withContext(Dispatchers.IO) { RecordSaver(record, serverVersion).save() }
    }
}
