/*
 * Wraps an integer type and a payload as a Runnable, and when run does the one job that type
 * selects, casting payload to the class that job expects. The jobs are moving an active PDF
 * export's live status toward a cancelled state, scaling a view back to full size, releasing a
 * camera surface use, invoking a callback, recovering diary folders left pending, scrolling a tag
 * list to the top, repairing notebook references found by a Room query, and closing a sync
 * progress dialog. Only type and payload are kept, so the same job can be built now and run later
 * on whichever thread runs it.
 */
package app.util

import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import androidx.camera.core.impl.DeferrableSurface
import app.onboarding.PlanViewHolder
import androidx.room.RoomSQLiteQuery
import com.lp.common.uimodule.search.TagSearchListView
import com.lp.diary.time.lock.database.AppDatabase_Impl
import app.dialog2.PdfExporter.Status
import com.tencent.mm.opensdk.modelbiz.a_2
import com.alicloud.databox.opensdk.Consumer
import databinding.SearchViewBinding
import app.diary.content.DiarySyncRepository
import app.dialog2.ExportState
import app.dialog2.PdfExporter
import app.notebook.NotebookRepository
import androidx.room.RoomDatabase
import java.io.File

/**
 * Runs one of several tasks on [payload], chosen by [type].
 */
class TaskRunnable(val type: Int, val payload: Any?) : Runnable {
    /**
     * Each type expects one payload class, and a mismatch throws ClassCastException. Any type
     * outside 0..28 treats the payload as a SyncDialogHost.
     */
    override fun run() {
        when (type) {
            0 -> error("tag 0: unreached, names missing classes, see TaskRunnableUnreached.kt")
            1 -> error("tag 1: library copy (media3 codec callback), see TaskRunnableLibraryCopies.kt")
            2 -> error("tag 2: library copy (Compose content capture), see TaskRunnableLibraryCopies.kt")
            3 -> error("tag 3: library copy, see TaskRunnableLibraryCopies.kt")
            4 -> {
                val e4 = payload as PdfExporter
                // An export that is no longer active is left untouched.
                if (e4.isActive()) {
                    // The cast allows value to be set; LiveData.setValue must be called on the
                    // main thread.
                    val liveData = e4.statusLiveData as androidx.lifecycle.MutableLiveData<ExportState>
                    // The non-null cast throws if the LiveData holds no state yet.
                    val oldState = liveData.value as ExportState
                    val newStatus = (e4.statusLiveData.value as ExportState?)?.status
                    // A QUEUED export ends as FAILED when finish() set completed, otherwise as
                    // CANCELLED. Any other status becomes CANCELLING. Only the status changes; the
                    // progress and the other fields are kept.
                    val resultStatus = if (newStatus == Status.QUEUED) {
                        // For example, a QUEUED export with completed set ends as FAILED.
                        if (e4.completed) Status.FAILED else Status.CANCELLED
                    } else {
                        Status.CANCELLING
                    }
                    val mergedState = oldState.copy(status = resultStatus)
                    liveData.value = mergedState
                }
            }
            5 -> error("tag 5: unreached, names missing classes, see TaskRunnableUnreached.kt")
            6 -> error("tag 6: unreached, names missing classes, see TaskRunnableUnreached.kt")
            // The scale goes to 1 over 50 ms, and the overshoot tension of 2 lets the root pass
            // full size briefly before settling.
            7 -> {
                (payload as PlanViewHolder).root.animate().scaleX(1f).scaleY(1f).setDuration(50L).setStartDelay(0L)
                    .setInterpolator(OvershootInterpolator(2f)).start()
            }
            // The same bounce back to full size as type 7, but on a LinearLayout and over 200 ms.
            8 -> {
                (payload as LinearLayout).animate().scaleX(1f).scaleY(1f).setDuration(200L)
                    .setStartDelay(0L).setInterpolator(OvershootInterpolator(2f)).start()
            }
            9, 10, 11, 12 -> error("tags 9,10,11,12: library copy (CameraX surface processing), see TaskRunnableLibraryCopies.kt")
            // Releases one use of the surface, so each call must match an earlier increment of its
            // use count.
            13 -> { (payload as DeferrableSurface).decrementUseCount() }
            14, 15, 16, 17 -> error("tags 14,15,16,17: library copy (CameraX, media3 video frame release), see TaskRunnableLibraryCopies.kt")
            // The callback runs on the thread that runs this runnable, and its return value is
            // discarded.
            18 -> {
                (payload as Function0<*>).invoke()
            }
            19, 20, 21, 22, 23 -> error("tags 19,20,21,22,23: library copy (CameraX, media3 SphericalGLSurfaceView, Crashlytics metadata), see TaskRunnableLibraryCopies.kt")
            24 -> {
                val diary = payload as DiarySyncRepository
                // The database file is treated as a directory whose entries are scanned for
                // pending markers.
                val dir = diary.database.databaseFile
                if (dir != null && dir.exists()) {
                    // listFiles returns null when the path is not a readable directory, and that
                    // case throws here.
                    val files = dir.listFiles() ?: throw IllegalArgumentException("Required value was null.")
                    for (file in files) {
                        // A subdirectory that holds a DiaryContent.pending file is recovered under
                        // its own name.
                        if (file.isDirectory && File(file, "DiaryContent.pending").exists()) {
                            diary.recover(file.name)
                        }
                        if (file.isFile) {
                            if (file.name.startsWith('.')) {
                                // The suffix match is case-sensitive. ".abc.directory-pending"
                                // becomes "abc.directory-pending" after the first dot and then
                                // "abc" once the suffix is removed.
                                if (file.name.endsWith(".directory-pending", false)) {
                                    diary.recover(
                                        file.name.substringAfter(".").removeSuffix(
                                            ".directory-pending"
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
            25 -> error("tag 25: built only by cloud/alvania/DownloadCallback, which nothing builds; see TaskRunnableUnreached.kt")
            26 -> {
                val ctx = payload as TagSearchListView
                val adapter = ctx.tagListAdapter
                // Scrolling happens only when the adapter has items and the view binding exists;
                // otherwise nothing happens.
                if (adapter.items.size > 0) {
                    val binding = ctx.mViewBinding as SearchViewBinding?
                    if (binding != null) {
                        binding.list.scrollToPosition(0)
                    }
                }
            }
            27 -> {
                val repository = payload as NotebookRepository
                val dao = repository.database.dataHolder()
                // The query has no bind arguments, so it is acquired with a count of 0.
                val query = RoomSQLiteQuery.acquire("SELECT uuid FROM NoteBookSettings WHERE status = 3", 0)
                val database: RoomDatabase = dao.database
                // This throws on the main thread, so type 27 must be run on a background thread.
                database.assertNotMainThread()
                // The query runs without cancellation support, since no cancellation signal is
                // passed.
                val cursor = androidx.room.util.query(database, query, false, null)
                val list = try {
                    val uuids = ArrayList<String?>(cursor.count)
                    while (cursor.moveToNext()) {
                        // A null column is kept here and removed later by filterNotNull.
                        uuids.add(if (cursor.isNull(0)) null else cursor.getString(0))
                    }
                    uuids
                } finally {
                    // The finally block closes the cursor and returns the query to Room's pool,
                    // even when reading fails.
                    cursor.close()
                    query.release()
                }
                // Converting to a set collapses duplicate uuids before the repair runs.
                repository.repairNotebookReferences(list.filterNotNull().toSet(), false)
            }
            28 -> error("tag 28: unreached, names missing classes, see TaskRunnableUnreached.kt")
            else -> {
                val rec: SyncDialogHost = payload as SyncDialogHost
                // Any open dialog is dismissed before its reference is logged and cleared.
                rec.curProgressDialog?.dismissAndDetach()
                // The text is built before the reference is cleared, so the log names the dialog
                // that was just dismissed.
                val s1 = "closeSyncDialog curProgressDialog:" + rec.curProgressDialog
                a_2.s(Thread.currentThread().name, ":", s1, "CloudDrive")
                rec.curProgressDialog = null
                val provider = rec.progressAnimator
                // Resetting the flags and progress, and removing the pending tick callbacks, stops
                // further progress updates from running after the dialog closes.
                if (provider != null) {
                    provider.running = false
                    provider.finishing = false
                    provider.progress = 0f
                    provider.handler.removeCallbacks(provider.tick)
                }
            }
        }
    }
}
