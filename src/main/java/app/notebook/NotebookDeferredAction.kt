/*
 * Puts several deferred jobs behind one no-argument function, chosen by kind. The jobs are:
 * applying the full-match option, passing an inverted flag to a column-count action, zipping one
 * diary's directory into the cache, and opening the premium screen. target is cast to whatever
 * each kind needs, so the caller must pair kind with the right target or invoke throws
 * ClassCastException.
 */
package app.notebook

import androidx.appcompat.app.AppCompatActivity
import android.util.Log
import app.diary.dispatch.ColumnCountAction
import app.diary.sync.DiaryFileLock
import app.diary.sync.LocalFileHelper
import app.notebook.ui.ExportTask
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.list.PremiumGate
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity
import java.io.File

class NotebookDeferredAction(
    private val kind: Int,
    private val target: Any?,
    private val flag: Boolean
) : () -> Any? {

    /**
     * Takes the same values in another order, with the given activity as target.
     */
    constructor(flag: Boolean, activity: AppCompatActivity, kind: Int) : this(kind, activity, flag)

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val activity = target as NotebookQuickAddActivity
                // Only a real change of the option resets the removal state, so applying the
                // current value again does nothing.
                if (activity.fullMatch != flag) {
                    activity.fullMatch = flag
                    activity.resetRemoving()
                }
                Unit
            }

            1 -> {
                (target as ColumnCountAction).invoke(!flag)
                Unit
            }

            2 -> {
                val uuid = target as String
                val file = File(LocalFileHelper.getDiaryDirectoryPath(uuid, true))
                Log.i("exportFile", Thread.currentThread().name + ":getCacheDir")
                val cacheDir = LockTimeApplication.appContext!!.cacheDir
                val zipDir = File(cacheDir, "zipDir")
                // The export directory is created when missing.
                if (!zipDir.isDirectory) zipDir.mkdirs()
                if (uuid.length <= 0) {
                    throw IllegalArgumentException("Diary UUID must not be empty")
                }
                // The name uses the uuid's first eight characters, so "abcd1234-..." gives
                // zipDir/D_abcd1234, and a shorter uuid is used whole.
                val destination = File(zipDir, "D_" + uuid.take(8))
                val task = ExportTask(file, destination, flag)
                // Exports of diary files are serialized on a shared lock
                synchronized(DiaryFileLock) {
                    // The task's result is cast to File and returned; every other kind returns
                    // Unit.
                    task.invoke()
                } as File
            }

            3 -> {
                if (flag) {
                    PremiumGate.startPerActivityDefault(target as DiaryEditorActivity, 6)
                }
                Unit
            }

            else -> {
                if (flag) {
                    PremiumGate.startPerActivityDefault(target as AppCompatActivity, 6)
                }
                Unit
            }
        }
    }
}
