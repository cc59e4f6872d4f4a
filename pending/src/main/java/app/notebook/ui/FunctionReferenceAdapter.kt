package app.notebook.ui

import android.database.Cursor
import android.view.View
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
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One class stands in for many single-argument function references. kind picks the call made in
 * invoke and must match the receiver type the constructor binds.
 */
internal class FunctionReferenceAdapter : FunctionReferenceImpl, Function1<Any?, Any?> {
    private val kind: Int

    /** References bound to the shared lookup and reporter instances. */
    constructor(kind: Int) : super(
        1,
        when (kind) {
            4 -> NameLookup
            5 -> TeltaDorReporter
            9 -> IdCodec.Companion
            else -> NameCatalog
        },
        when (kind) {
            4 -> NameLookup::class.java
            5 -> TeltaDorReporter::class.java
            9 -> IdCodec.Companion::class.java
            else -> NameCatalog::class.java
        },
        when (kind) {
            5 -> "reportSession"
            9 -> "ids"
            else -> "getNameById"
        },
        when (kind) {
            5 -> "reportSession(Lcom/lp/diary/time/lock/feature/picker/TeltaDorSessionSnapshot;)V"
            9 -> "ids(Ljava/lang/String;)Ljava/util/List;"
            else -> "getNameById(Ljava/lang/String;)Ljava/lang/String;"
        },
        0
    ) {
        this.kind = kind
    }

    /**
     * Kinds 1 and 15 have their own owner and signature. Every other kind is described as
     * DoubleListener.invoke(double).
     */
    constructor(kind: Int, obj: Any?) : super(
        1,
        obj,
        when (kind) {
            1 -> RowQueries::class.java
            15 -> DiaryEditorActivity::class.java
            else -> DoubleListener::class.java
        },
        when (kind) {
            1 -> "convertRows"
            15 -> "onContentLengthChanged"
            else -> "invoke"
        },
        when (kind) {
            1 -> "convertRows(Landroid/database/Cursor;)Ljava/util/List;"
            15 -> "onContentLengthChanged(I)V"
            else -> "invoke(D)V"
        },
        0
    ) {
        this.kind = kind
    }

    constructor(
        arity: Int,
        obj: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        kind: Int
    ) : super(arity, obj, owner, name, signature, flags) {
        this.kind = kind
    }

    /**
     * A kind without its own branch falls to else, which expects a DiaryEditorActivity receiver
     * and a Number argument.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                (receiver as DoubleListener).callback.invoke((p1 as Number).toDouble())
                return Unit
            }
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
            3 -> return (receiver as NameCatalog).getNameById(p1 as String)
            4 -> return (receiver as NameLookup).getNameById(p1 as String)
            5 -> {
                // The report is posted to TaskRunner, not run here, so this returns Unit at once.
                TaskRunner.post("session.report", TaskDispatcher(21, p1 as TeltaDorSessionSnapshot))
                return Unit
            }
            6 -> error("tag 6: library copy, see FunctionReferenceAdapterLibraryCopies.kt")
            7 -> error("tag 7: library copy, see FunctionReferenceAdapterLibraryCopies.kt")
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
            else -> {
                val editor = receiver as DiaryEditorActivity
                // The length is stored before refreshing, so the refresh sees the new value.
                editor.contentLength = (p1 as Number).toInt()
                editor.refreshContentLength()
                return Unit
            }
        }
    }
}
