package app.notebook

import garrofen.client.DispatchTask
import app.diary.importer.CommonUtils
import notebook.Notebook

class RecordSaver(
    private val record: Notebook,
    private val version: Int?
) {
    fun save() {
        val repository = CommonUtils.getSharedInstance()
        repository.database.dispatch(DispatchTask(11, repository, record, version))
        NotebookUtils.scheduleSync()
    }
}
