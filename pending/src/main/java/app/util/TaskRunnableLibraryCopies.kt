// Library copies moved verbatim out of TaskRunnable.kt: no call site in src/main/java, stubs/ or
// pending/ constructs app.util.TaskRunnable with these types (the only tag-22 call,
// app/task/DispatchTaskLibraryCopies.kt, is itself a Crashlytics copy). This file stays in pending.
//
package app.util

import androidx.camera.core.impl.f0_2
import androidx.camera.core.processing.SurfaceProcessorNode
import androidx.camera.core.processing.concurrent.DualSurfaceProcessorNode
import androidx.compose.ui.platform.h0_2
import androidx.compose.ui.platform.i0_2
import androidx.media3.exoplayer.t_2
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.work.impl.model.m_2
import autofill.AutofillIdHelper
import autofill.CaptureSessionApi
import codec.CodecCallback
import com.google.android.gms.internal.measurement.w1_2
import contentcapture.CaptureManager
import data.DualNodeState
import edge.ProcessorEdge
import errors.Failures
import keys.KeyMapSerializer
import metadata.DeferredJob
import metadata.SessionMetadata
import semantics.Properties
import semantics.PropertyKey
import storage.KeyValues
import storage.MetadataStore
import surface.ClosableOutput
import surface.OutputEdge
import surface.SurfaceLink
import tasks.TaskCallback
import text.StyledText
import video.FrameQueue
import video.FrameRenderer
import video.VsyncListener
import worker.SerialQueue
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

// TaskRunnable.run(): types 1-3, 9-12, 14-17, 19-23
private fun TaskRunnable.libraryCopies() {
        when (type) {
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
            9 -> { (payload as TaskCallback).delegate.trigger() }
            10 -> { (payload as ClosableOutput).close() }
            11 -> {
                val m3 = payload as SurfaceLink
                m3.closed = true
                m3.update()
            }
            12 -> { (payload as f0_2).a() }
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
        }
}
