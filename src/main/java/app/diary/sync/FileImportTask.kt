/*
 * Inserts a batch of picked files into the diary editor from a coroutine, reporting progress
 * through shared Ref holders the caller reads. A quota check runs first. Each file then goes
 * either to the view model's attachment list or straight into the rich editor, depending on
 * AppUtils.scaleModeFit, and is queued on the data presenter's pendingList. After the loop it
 * unfocuses editor items, calls onDone with the start date, sets doneFlag and may show a success
 * toast.
 */
package app.diary.sync

import android.app.Activity
import android.widget.Toast
import app.teltador.ChannelMediaSelection
import app.media.list.MediaListItem
import app.notebook.NotebookActionReference
import app.util5.AppUtils
import app.util6.ErrorReporter
import com.lp.common.core.bean.FileType
import com.lp.common.core.bean.FileWithType
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.editor.data.MediaType
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import layout.PreferenceFactory
import java.io.File
import java.util.Date
import java.util.UUID

internal class FileImportTask(
    private val quotaChecker: NotebookActionReference?,
    private val indexRef: Ref.ObjectRef<String?>,
    private val progressRef: Ref.ObjectRef<String?>,
    private val files: List<FileWithType>,
    private val editorArg: EditorMediaPresenter,
    private val onDone: (Date) -> Unit,
    private val startDate: Date,
    private val doneFlag: Ref.BooleanRef,
    private val showToastFlag: Ref.BooleanRef,
    private val activity: Activity,
    private val countRef: Ref.ObjectRef<Int?>,
    private val pendingFiles: MutableSet<File>,
    private val importSession: ChannelMediaSelection?,
) {
    suspend fun run() {
        // A null checker or a null result counts as active, so only an explicit false stops the
        // import.
        val isQuotaActive = quotaChecker?.invoke() as Boolean? ?: true
        if (!isQuotaActive) {
            // Nothing is inserted in this case, and the caller finds the reason in indexRef.
            indexRef.element = "quota_changed"
            return
        }
        PreferenceFactory.log(Thread.currentThread().name, ":convertDetail 转换开始", "DataPresenter")
        progressRef.element = "editor.insert"

        for ((idx, item) in files.withIndex()) {
            // The count is one-based, so after the second of three files countRef holds 2.
            countRef.element = idx + 1
            val curFile = item.file
            val type = item.type
            val dp = editorArg.dataPresenter
            // Sound files skip this branch even when scaleModeFit is 0, and go to the editor
            // instead.
            if (AppUtils.scaleModeFit == 0 && type != FileType.SOUND) {
                val vp = editorArg.viewModel
                when (type) {
                    FileType.VIDEO -> {
                        val path = curFile.absolutePath
                        // Each attachment gets a fresh random id, so importing the same path twice
                        // yields two list items.
                        vp.attachedFiles.add(MediaListItem(MediaType.VIDEO, path, File(path).name, UUID.randomUUID().toString()))
                        dp.pendingList?.add(curFile)
                    }
                    FileType.IMG -> {
                        val path = curFile.absolutePath
                        vp.attachedFiles.add(MediaListItem(MediaType.IMG, path, File(path).name, UUID.randomUUID().toString()))
                        dp.pendingList?.add(curFile)
                    }
                    else -> dp.pendingList?.add(curFile)
                }
            } else {
                val editor = editorArg.editContent
                when (type) {
                    FileType.VIDEO -> {
                        editor.addVideo(curFile.name, false)
                    }
                    FileType.IMG -> {
                        editor.addImage(curFile.name)
                    }
                    FileType.SOUND -> {
                        editor.addSound(curFile.name)
                    }
                    else -> {}
                }
                // Every file in this branch is queued, including types the editor ignores.
                dp.pendingList?.add(curFile)
            }

            // The file leaves the caller's outstanding set once handled, before the per-item
            // callback fires.
            pendingFiles.remove(item.file)
            if (importSession != null) {
                ErrorReporter.runSafely("import.item_completed", importSession.onImported)
            }
            // This pauses 100 ms after every file, the last one included, so three files add about
            // 300 ms.
            delay(100L)
        }

        if (AppUtils.scaleModeFit == 0) {
            editorArg.viewModel.showDialogLiveData.postValue(System.currentTimeMillis())
        }
        editorArg.editContent.notifyItemsUnfocused()
        PreferenceFactory.log(Thread.currentThread().name, ":convertDetail 转换完成", "DataPresenter")
        // onDone is called before doneFlag becomes true.
        onDone.invoke(startDate)
        doneFlag.element = true

        if (showToastFlag.element) {
            Toast.makeText(activity, R.string.clipboard_insert_success, Toast.LENGTH_SHORT).show()
        }
    }
}
