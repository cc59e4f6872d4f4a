package app.util

import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.f0_2
import androidx.camera.core.processing.SurfaceProcessorNode
import androidx.camera.core.processing.concurrent.DualSurfaceProcessorNode
import androidx.compose.ui.platform.h0_2
import androidx.compose.ui.platform.i0_2
import androidx.media3.exoplayer.t_2
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.work.impl.model.m_2
import app.onboarding.PlanViewHolder
import androidx.room.RoomSQLiteQuery
import autofill.AutofillIdHelper
import autofill.CaptureSessionApi
import callbacks.ListenerAdapter
import codec.CodecCallback
import com.google.android.gms.internal.measurement.w1_2
import com.lp.common.uimodule.search.TagSearchListView
import com.lp.diary.time.lock.database.AppDatabase_Impl
import app.dialog2.PdfExporter.Status
import com.lp.diary.time.lock.feature.panel.sound.SoundRecordView
import com.tencent.mm.opensdk.modelbiz.a_2
import com.alicloud.databox.opensdk.Consumer
import contentcapture.CaptureManager
import data.DualNodeState
import data.Link
import databinding.SearchViewBinding
import app.diary.content.DiarySyncRepository
import edge.ProcessorEdge
import errors.Failures
import app.dialog2.ExportState
import app.dialog2.PdfExporter
import keys.KeyMapSerializer
import garrofen.download.DownloadTask
import garrofen.download.SimpleTaskState
import metadata.DeferredJob
import metadata.SessionMetadata
import app.notebook.NotebookRepository
import picker.ChipPicker
import picker.PickerItem
import progress.ProgressState
import recorder.RecordPanel
import semantics.Properties
import semantics.PropertyKey
import session.SessionController
import sound.ProgressAnimator
import androidx.room.RoomDatabase
import storage.KeyValues
import storage.MetadataStore
import surface.ClosableOutput
import surface.OutputEdge
import surface.SurfaceLink
import tasks.TaskCallback
import text.StyledText
import tracking.TrackEntry
import tracking.TrackKey
import tracking.Tracker
import video.FrameQueue
import video.FrameRenderer
import video.VsyncListener
import worker.SerialQueue
import java.io.File
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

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
            0 -> {
                val target = ((payload as Relay).link as Link).target as ActionTarget?
                if (target != null) {
                    target.handler.trigger()
                }
            }
            1 -> {
                val arg = payload as CodecCallback
                // The counter changes only under the lock and only before shutdown. The callback
                // completes when it reaches exactly 0. Going below 0 records an
                // IllegalStateException instead of completing a second time.
                synchronized(arg.lock) {
                    if (!arg.shutDown) {
                        arg.pendingCount--
                        if (arg.pendingCount <= 0) {
                            if (arg.pendingCount < 0) {
                                arg.pendingError = IllegalStateException()
                            } else {
                                arg.complete()
                            }
                        }
                    }
                }
            }
            2 -> {
                val arg = payload as CaptureManager
                if (arg.isEnabled()) {
                    val root = arg.view
                    root.p(true)
                    arg.syncStructure(root.semanticsOwner.a(), arg.previousRoot)
                    arg.syncContent(root.semanticsOwner.a(), arg.previousRoot)
                    val next = arg.currentNodes()
                    val keyIdArr = next.keys
                    val valueArr = next.metadata
                    // n is the index of the last metadata word scanned. Words past it are never
                    // read.
                    val n = valueArr.size - 2
                    val cur = arg.previousNodes
                    if (n >= 0) {
                        // Each metadata word covers eight slots; a slot byte below 0x80 marks a filled slot.
                        for (i in 0..n) {
                            var bitSet = valueArr[i]
                            // A word is skipped only when every byte has its high bit set and its
                            // low bit clear, so it holds no filled slot.
                            if (((bitSet.inv() shl 7) and bitSet and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                // For i below n this gives 8. For i == n, (0).inv() is -1, ushr 31
                                // gives 1, so only 7 slots are read.
                                val slotCount = 8 - (i - n).inv().ushr(31)
                                for (j in 0 until slotCount) {
                                    // The slot index is i * 8 + j, so word 2, slot 3 reads
                                    // keys[19].
                                    if ((bitSet and 0xFFL) < 128L) {
                                        val keyId = keyIdArr[(i shl 3) + j]
                                        val prev = cur.get(keyId) as h0_2?
                                        val current = next.get(keyId) as i0_2?
                                        val currentSemantics = current?.a
                                        if (currentSemantics == null) {
                                            // Every filled key of the current map must have a
                                            // value. A missing one fails and throws.
                                            Failures.fail("no value for specified key")
                                            throw NullPointerException()
                                        }
                                        val currentProps = currentSemantics.config
                                        val semanticsId = currentSemantics.id
                                        // A node absent from the previous pass has its text
                                        // reported without comparison. Otherwise text is reported
                                        // only when the first text value differs.
                                        if (prev == null) {
                                            for (entry in currentProps as Iterable<Map.Entry<*, *>>) {
                                                if (entry.key == Properties.text) {
                                                    val list = w1_2.u(currentProps, Properties.text) as List<*>?
                                                    val newValue = (if (list != null) list.firstOrNull() as StyledText? else null).toString()
                                                    val holder = arg.captureSession
                                                    if (holder != null) {
                                                        val session = holder.session
                                                        // The ID combines the capture session, the host
                                                        // view's autofill ID and the semantics ID. A null
                                                        // result fails and throws.
                                                        val autofillId = CaptureSessionApi.newAutofillId(session, AutofillIdHelper.toAutofillId(holder.view), semanticsId)
                                                        if (autofillId == null) {
                                                            Failures.fail("Invalid content capture ID")
                                                            throw NullPointerException()
                                                        }
                                                        CaptureSessionApi.notifyViewTextChanged(session, autofillId, newValue)
                                                    }
                                                }
                                            }
                                        } else {
                                            for (entry in currentProps as Iterable<Map.Entry<*, *>>) {
                                                if ((entry.key as PropertyKey) == Properties.text) {
                                                    val prevList = w1_2.u(prev.a, Properties.text) as List<*>?
                                                    val prevValue = if (prevList != null) prevList.firstOrNull() as StyledText? else null
                                                    val newList = w1_2.u(currentProps, Properties.text) as List<*>?
                                                    val newValue = if (newList != null) newList.firstOrNull() as StyledText? else null
                                                    if (prevValue != newValue) {
                                                        val str = newValue.toString()
                                                        val holder = arg.captureSession
                                                        if (holder != null) {
                                                            val session = holder.session
                                                            val autofillId = CaptureSessionApi.newAutofillId(session, AutofillIdHelper.toAutofillId(holder.view), semanticsId)
                                                            if (autofillId == null) {
                                                                Failures.fail("Invalid content capture ID")
                                                                throw NullPointerException()
                                                            }
                                                            CaptureSessionApi.notifyViewTextChanged(session, autofillId, str)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Moves the next slot's byte into the low eight bits.
                                    bitSet = bitSet shr 8
                                }
                                // Only the final word yields 7, so this ends the scan after it.
                                if (slotCount != 8) break
                            }
                        }
                    }
                    // The previous-node map is rebuilt only after all changes were reported, so
                    // the next run compares against this pass.
                    cur.clear()
                    val snapshot = arg.currentNodes()
                    val snapKeys = snapshot.keys
                    val snapVals = snapshot.values
                    val snapRaw = snapshot.metadata
                    val max = snapRaw.size - 2
                    if (max >= 0) {
                        for (k in 0..max) {
                            var segment = snapRaw[k]
                            if (((segment.inv() shl 7) and segment and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                val slotCount = 8 - (k - max).inv().ushr(31)
                                for (l in 0 until slotCount) {
                                    if ((segment and 0xFFL) < 128L) {
                                        val idx = (k shl 3) + l
                                        cur.put(
                                            snapKeys[idx],
                                            h0_2(
                                                (snapVals[idx] as i0_2).a,
                                                arg.currentNodes()
                                            )
                                        )
                                    }
                                    segment = segment shr 8
                                }
                                if (slotCount != 8) break
                            }
                        }
                    }
                    val sem = root.semanticsOwner.a()
                    val frozen = arg.currentNodes()
                    arg.previousRoot = h0_2(sem, frozen)
                    // Cleared last so a new update can be scheduled only once this pass is
                    // finished.
                    arg.updateScheduled = false
                }
            }
            3 -> {
                val e3 = payload as DeferredJob
                // The job is queued on its serial queue, not run on this thread.
                val item = IndexedTask(8, e3)
                (e3.queue as SerialQueue).submit(item)
            }
            4 -> {
                val e4 = payload as PdfExporter
                if (e4.isActive()) {
                    val liveData = e4.statusLiveData as androidx.lifecycle.MutableLiveData<ExportState>
                    val oldState = liveData.value as ExportState
                    val newStatus = (e4.statusLiveData.value as ExportState?)?.status
                    // A QUEUED export ends as FAILED when finish() set completed, otherwise as
                    // CANCELLED. Any other status becomes CANCELLING. Only the status changes; the
                    // progress and the other fields are kept.
                    val resultStatus = if (newStatus == Status.QUEUED) {
                        if (e4.completed) Status.FAILED else Status.CANCELLED
                    } else {
                        Status.CANCELLING
                    }
                    val mergedState = oldState.copy(status = resultStatus)
                    liveData.value = mergedState
                }
            }
            5 -> {
                val e5 = payload as ProgressAnimator
                val s1 = "完成后再显示300毫秒 resultSuccess:" + e5.resultSuccess + " resultFile:" + e5.resultFile
                a_2.s(Thread.currentThread().name, ":", s1, "SoundRecordView")
                val success = e5.resultSuccess
                val filePath = e5.resultFile
                (e5.owner.view as SoundRecordView).apply {
                    // Progress is set to full whether or not recording succeeded. The upload below
                    // needs success, a file path and a view that is not released.
                    progressState.i(ProgressState(recordId, 1.0f, null, System.currentTimeMillis(), false, true, null, 68))
                    if (success && filePath != null && !released) {
                        val listener = recordListener
                        if (listener != null) {
                            ((listener as ListenerAdapter).target as RecordPanel).uploader?.send(filePath)
                        }
                    }
                }
            }
            6 -> {
                val scroll = payload as ChipPicker
                val items = scroll.config.source.items as ArrayList<*>
                var index = 0
                var matched = false
                for (item in items) {
                    if ((item as PickerItem).id == scroll.selection.id) {
                        matched = true
                        break
                    }
                    index++
                }
                // A selection not found among the items scrolls to the first one.
                if (!matched) {
                    index = -1
                }
                if (index < 0) {
                    index = 0
                }
                // Example at one pixel per dp: index 3 in a 300 px view gives 252 - (300 - 78) / 2
                // = 141. Negative offsets are clamped to 0 below.
                val offset = scroll.dpToPx(index * 84) - (scroll.scrollView.width - scroll.dpToPx(78)) / 2
                scroll.scrollView.scrollTo(if (offset < 0) 0 else offset, 0)
            }
            // Scales back to full size with overshoot: 50 ms here, 200 ms in the next case.
            7 -> {
                (payload as PlanViewHolder).root.animate().scaleX(1f).scaleY(1f).setDuration(50L).setStartDelay(0L)
                    .setInterpolator(OvershootInterpolator(2f)).start()
            }
            8 -> {
                (payload as LinearLayout).animate().scaleX(1f).scaleY(1f).setDuration(200L)
                    .setStartDelay(0L).setInterpolator(OvershootInterpolator(2f)).start()
            }
            9 -> { (payload as TaskCallback).delegate.trigger() }
            10 -> { (payload as ClosableOutput).close() }
            11 -> {
                val m3 = payload as SurfaceLink
                m3.closed = true
                m3.update()
            }
            12 -> { (payload as f0_2).a() }
            13 -> { (payload as DeferrableSurface).decrementUseCount() }
            14 -> {
                val outputs = (payload as m_2).d as SurfaceProcessorNode.Out?
                if (outputs != null) {
                    for (output in outputs.values as Collection<OutputEdge>) {
                        output.invalidate()
                    }
                }
            }
            15 -> { (payload as FrameRenderer).scheduler.reset() }
            16 -> { (payload as FrameQueue).pendingCount-- }
            17 -> {
                val e17 = payload as VsyncListener
                e17.choreographer.postVsyncCallback(e17)
            }
            18 -> {
                (payload as Function0<*>).invoke()
            }
            19 -> {
                val e19 = payload as ProcessorEdge
                e19.closed = true
                e19.update()
            }
            20 -> {
                val outputs = (payload as DualNodeState).outputs as DualSurfaceProcessorNode.Out?
                if (outputs != null) {
                    for (output in outputs.values as Collection<OutputEdge>) {
                        output.invalidate()
                    }
                }
            }
            21 -> {
                val sphericalView = payload as SphericalGLSurfaceView
                val surface = sphericalView.h
                if (surface != null) {
                    // Listeners hear that the surface is gone before it is released, and only if
                    // one existed.
                    for (listener in sphericalView.a as CopyOnWriteArrayList<t_2>) {
                        listener.a.R0(null)
                    }
                }
                val surfaceTexture = sphericalView.g
                surfaceTexture?.release()
                surface?.release()
                // Nulling both fields keeps a later run from releasing them a second time.
                sphericalView.g = null
                sphericalView.h = null
            }
            22 -> {
                val arg = payload as SessionMetadata
                val reference = arg.pendingUserId as AtomicMarkableReference<String?>
                var newValue: String? = null
                var changed = false
                // The mark is read and cleared under the lock, so each change is written once. The
                // store write happens outside the lock.
                synchronized(reference) {
                    if (reference.isMarked) {
                        newValue = reference.reference
                        reference.set(newValue, false)
                        changed = true
                    }
                }
                if (changed) {
                    (arg.store as MetadataStore).writeUserId(arg.sessionId as String, newValue)
                }
            }
            23 -> {
                val arg = payload as KeyMapSerializer
                (arg.queuedTask as AtomicReference<Any?>).set(null)
                var mapHolder: Map<String, String>? = null
                synchronized(arg) {
                    val keysRef = arg.keysRef as AtomicMarkableReference<KeyValues>
                    if (keysRef.isMarked) {
                        val lock = keysRef.reference
                        synchronized(lock) {
                            // The values are copied under their own lock into a read-only map,
                            // which is then written outside both locks.
                            mapHolder = Collections.unmodifiableMap(HashMap(lock.values))
                        }
                        keysRef.set(keysRef.reference, false)
                    }
                }
                val map = mapHolder
                if (map != null) {
                    with(arg.metadata as SessionMetadata) {
                        (store as MetadataStore).writeKeys(sessionId as String, map, arg.internal)
                    }
                }
            }
            24 -> {
                val diary = payload as DiarySyncRepository
                val dir = diary.database.databaseFile
                if (dir != null && dir.exists()) {
                    // A directory that exists but cannot be listed throws here.
                    val files = dir.listFiles() ?: throw IllegalArgumentException("Required value was null.")
                    for (file in files) {
                        // Two pending forms are recovered: a subdirectory holding
                        // DiaryContent.pending, and a file named like ".abc.directory-pending",
                        // which recovers "abc".
                        if (file.isDirectory && File(file, "DiaryContent.pending").exists()) {
                            diary.recover(file.name)
                        }
                        if (file.isFile) {
                            if (file.name.startsWith('.')) {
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
            25 -> {
                val holder = payload as DownloadTask
                // Every listener hears that the download is waiting to run.
                holder.listeners.forEach { (it as Consumer<Any?>).accept(SimpleTaskState.WAITING) }
            }
            26 -> {
                val ctx = payload as TagSearchListView
                val adapter = ctx.tagListAdapter
                // Scrolls to the top only when the list has items and the binding still exists.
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
                val queryPool = RoomSQLiteQuery.queryPool
                val query = RoomSQLiteQuery.acquire("SELECT uuid FROM NoteBookSettings WHERE status = 3", 0)
                val database: RoomDatabase = dao.database
                // The query must not run on the main thread, and this check enforces it.
                database.assertNotMainThread()
                val cursor = androidx.room.util.query(database, query, false, null)
                // The cursor and pooled query are released in finally, even if reading throws. A
                // NULL uuid is kept as null, and toSet drops duplicates.
                val list = try {
                    val uuids = ArrayList<String?>(cursor.count)
                    while (cursor.moveToNext()) {
                        uuids.add(if (cursor.isNull(0)) null else cursor.getString(0))
                    }
                    uuids
                } finally {
                    cursor.close()
                    query.release()
                }
                repository.repairNotebookReferences(list.filterNotNull().toSet(), false)
            }
            28 -> {
                val controller = payload as SessionController
                controller.prepare()
                val tracker = controller.registry as Tracker
                // With no selected keys, every tracked entry is refreshed. Selected keys the
                // tracker no longer holds are skipped.
                val selectedKeys = controller.selectedKeys as HashSet<*>?
                synchronized(tracker.lock) {
                    for (key in selectedKeys ?: tracker.entries.keys) {
                        val trackKey = key as TrackKey
                        if (tracker.entries.containsKey(trackKey)) {
                            tracker.refresh(tracker.entries[trackKey] as TrackEntry)
                        }
                    }
                }
            }
            else -> {
                val rec: SyncDialogHost = payload as SyncDialogHost
                rec.curProgressDialog?.dismissAndDetach()
                // Logged after dismissal but before the field is cleared, so it names the dialog
                // just closed.
                val s1 = "closeSyncDialog curProgressDialog:" + rec.curProgressDialog
                a_2.s(Thread.currentThread().name, ":", s1, "CloudDrive")
                rec.curProgressDialog = null
                val provider = rec.progressAnimator
                if (provider != null) {
                    provider.running = false
                    provider.finishing = false
                    provider.progress = 0f
                    // Removing the tick callback stops further progress updates after the state
                    // reset.
                    provider.handler.removeCallbacks(provider.tick)
                }
            }
        }
    }
}
