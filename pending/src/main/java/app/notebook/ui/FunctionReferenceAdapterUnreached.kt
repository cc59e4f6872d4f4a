package app.notebook.ui

// Branches of FunctionReferenceAdapter.invoke that no call site builds (kinds 1, 2, 5 and 8-14:
// the only constructions in the tree are kinds 0, 3, 4 and 15), moved here verbatim. They name
// classes that exist nowhere in the tree (RowQueries, TaskRunner, TeltaDorReporter, IdCodec,
// IndexFileRef, StateUpdate, FailureHandler, TeltaDorRequest, ImportResultCallback, ImportAction).

import android.database.Cursor
import app.actions.ImportAction
import app.catalog.NameCatalog
import app.cloud.IndexFileRef
import app.coroutines.FailureHandler
import app.data.RowQueries
import app.editor.ImportResultCallback
import app.ids.IdCodec
import app.lookup.NameLookup
import app.runner.TaskRunner
import app.state.StateUpdate
import app.dialog2.TaskDispatcher
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.feature.backup.ExportActivity
import com.lp.diary.time.lock.feature.backup.ExportRequest
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.picker.TeltaDorReporter
import com.lp.diary.time.lock.feature.picker.TeltaDorRequest
import app.teltador.TeltaDorSessionSnapshot

private class FunctionReferenceAdapterUnreached(val kind: Int, val receiver: Any?) {
    fun invoke(p1: Any?): Any? {
        when (kind) {
            1, 2 -> {
                val cursor = p1 as Cursor
                val queries = receiver as RowQueries
                // Rows are read from the cursor's current position onward. A fresh cursor starts
                // before the first row, so all rows are read. The cursor is not closed here.
                val rows = ArrayList<Any?>(cursor.count)
                while (cursor.moveToNext()) {
                    rows.add(queries.rowMapper.fromCursor(cursor))
                }
                return rows
            }
            5 -> {
                // The report is posted to TaskRunner, not run here, so this returns Unit at once.
                TaskRunner.post("session.report", TaskDispatcher(21, p1 as TeltaDorSessionSnapshot))
                return Unit
            }
            8 -> {
                (receiver as ExportActivity).onExportRequest(p1 as ExportRequest)
                return Unit
            }
            9 -> return (receiver as IdCodec.Companion).ids(p1 as String)
            10 -> return (receiver as CloudDriveManager).readIndexBytes(p1 as IndexFileRef)
            11 -> {
                (receiver as CloudDriveManager).deleteIndexFile(p1 as IndexFileRef)
                return Unit
            }
            12 -> {
                (receiver as androidx.lifecycle.MutableLiveData<Any?>).postValue(p1 as StateUpdate?)
                return Unit
            }
            13 -> {
                (receiver as FailureHandler).handle(p1 as Throwable?)
                return Unit
            }
            14 -> {
                val request = p1 as TeltaDorRequest
                val editor = receiver as DiaryEditorActivity
                val items = request.items
                // If the import no longer fits, the request is aborted with "quota_changed" and
                // its release is posted; start is not called.
                if (!editor.canImport(items.size, request.totalSize)) {
                    request.onAbort.invoke("quota_changed")
                    TaskRunner.post("editor.release", request.release)
                } else {
                    editor.importCoordinator.value.start(editor, items, request, ImportResultCallback(editor, request), ImportAction(request, 2, editor))
                }
                return Unit
            }
        }
        return null
    }
}
