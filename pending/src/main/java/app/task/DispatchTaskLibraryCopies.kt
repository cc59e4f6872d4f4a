// DispatchTask's int-tag branches and members that copy library internals or that nothing reaches,
// moved verbatim out of DispatchTask.kt (which fails on these tags with an error naming this file).
// No call site in src/main/java, stubs/ or pending/ reaches them, so this file stays out of the
// build.
//
package app.task

import android.graphics.SurfaceTexture
import android.util.Log
import android.view.Surface
import androidx.camera.video.VideoOutput
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.EventMetadata
import app.analytics.StringTruncator
import app.bridge2.DiaryDaoImpl
import app.bridge2.NotebookStatement
import java.util.concurrent.Executor
import app.common.util.ColorResolver
import app.config.ConfigHolder
import app.garrofen.upload.ListenerHolder
import app.delivery.DeliveryRuntime
import app.delivery.SendContext
import app.diary.content.DiarySyncRepository
import app.dispatch2.SaveCallback
import app.download.Empty
import app.download.ListenerHolderRef
import app.gl.GlChecks
import app.listeners.Listener
import app.mapping.NotebookMapper
import app.media.PlayerBridge
import app.media.source.PeriodKey
import app.mood2.ColorAdapter
import garrofen.client.EventListener
import app.net.ResponseInfo
import app.notebook.NotebookArchive
import app.notebook.NotebookRecord
import app.notebook.NotebookRepository
import app.playback.MediaHolder
import cloud.alvania.DownloadCallback
import cloud.alvania.PathErrorCallback
import app.recording.RecorderState
import app.reports.ReportSender
import app.theme.ThemeManager
import app.callbacks2.Closeables
import app.util.ActionTask
import app.util.Helpers
import app.util.TaskRunnable
import app.view.FileChooser
import app.workers.ResultHolder
import app.wrapper.TaggedWrapper
import camera.Callback
import camera.FrameCallback
import camera.SurfaceHolder
import camera.surface.SurfaceOutput
import camera.core.FrameSource
import app.util7.SurfaceEvent
import camera.dual.DualSurfaceHolder
import camera.dual.TextureCallback
import camera.request.SurfaceRequestFactory
import com.google.android.datatransport.Priority
import com.google.android.gms.internal.measurement.w1_2
import com.lp.common.uimodule.progress.WaitProgressDialogLauncher
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.lp.diary.time.lock.database.AppDatabase_Impl
import com.lp.diary.time.lock.feature.panel.sound.SoundRecordView
import com.lp.diary.time.lock.feature.sync.DiarySyncBuckets
import com.lp.diary.time.lock.feature.sync.SyncDispatcher
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

// DispatchTask: tag 0, which no call site constructs
private fun DispatchTask.copyTag0(): Any? = when (kind) {
            0 -> {
                val owner = target as SummaryIndex
                val userId = payload as String
                val metadata = owner.controller.userMetadata
                // The truncated value is what gets compared and stored, so a repeat call with the
                // same id is always a no-op.
                val truncated = StringTruncator.truncate(1024, userId)
                val reference = metadata.userId as AtomicMarkableReference<String?>
                // Compare and set share the reference's lock, so two concurrent updates cannot
                // both see the old id and both submit a persist task.
                synchronized(reference) {
                    val current = (metadata.userId as AtomicMarkableReference<String?>).reference
                    // Null is compared on its own: a null id matches only a null current value.
                    val equal = if (truncated == null) {
                        current == null
                    } else {
                        truncated == current
                    }
                    // An unchanged id returns here, before any persist task is submitted.
                    if (equal) {
                        return null
                    }
                    (metadata.userId as AtomicMarkableReference<String?>).set(truncated, true)
                }
                (metadata.workers as ResultHolder<String>).worker.submit(TaskRunnable(22, metadata))
            }
    else -> null
}

// DispatchTask: tag 2, which no call site constructs
private fun DispatchTask.copyTag2(): Any? = when (kind) {
            2 -> {
                val holder = target as SurfaceHolder
                holder.listeners.add(payload as Callback)
            }
    else -> null
}

// DispatchTask: tag 3, which no call site constructs
private fun DispatchTask.copyTag3(): Any? = when (kind) {
            3 -> {
                val holder = target as SurfaceHolder
                val executor = holder.glExecutor
                val surfaceOutput = payload as SurfaceOutput
                val surface = surfaceOutput.getSurface(
                    executor,
                    SurfaceRequestFactory(holder, 1, surfaceOutput)
                )
                // The renderer gets the surface before it is recorded in outputSurfaces.
                holder.renderer.registerOutputSurface(surface)
                // Keyed by the SurfaceOutput so the surface can be found again for that output.
                holder.outputSurfaces.put(surfaceOutput, surface)
            }
    else -> null
}

// DispatchTask: tag 4, which no call site constructs
private fun DispatchTask.copyTag4(): Any? = when (kind) {
            4 -> {
                val holder = target as SurfaceHolder
                holder.inputSurfaceCount++
                val renderer = holder.renderer
                // The renderer must be initialized and this must run on its GL thread before a
                // SurfaceTexture is made from its texture id.
                GlChecks.checkInitialized(renderer.initialized as AtomicBoolean, true)
                GlChecks.checkThread(renderer.glThread as Thread)
                val surfaceTexture = SurfaceTexture(renderer.textureId)
                val source = payload as FrameSource
                val size = source.resolution
                // The buffer matches the source resolution, so frames arrive at the source's size.
                surfaceTexture.setDefaultBufferSize(size.width, size.height)
                val surface = Surface(surfaceTexture)
                val task = ActionTask(holder, 8, source)
                val executor = holder.glExecutor
                // The listener is attached before the surface is provided, so it is in place when
                // the source starts using the surface.
                source.addListener(executor, task)
                source.provideSurface(
                    surface,
                    executor,
                    FrameCallback(holder, source, surfaceTexture, surface)
                )
                // Frame callbacks run on glHandler, which keeps them with the other GL work.
                surfaceTexture.setOnFrameAvailableListener(holder, holder.glHandler)
            }
    else -> null
}

// DispatchTask: tag 5, which no call site constructs
private fun DispatchTask.copyTag5(): Any? = when (kind) {
            5 -> {
                // The listener is read from the reference when the task runs, not when it is
                // queued.
                val surfaceOutput = target as SurfaceOutput
                ((payload as AtomicReference<*>).get() as Listener<SurfaceEvent>)
                    .accept(SurfaceEvent(surfaceOutput))
            }
    else -> null
}

// DispatchTask: tag 6, which no call site constructs
private fun DispatchTask.copyTag6(): Any? = when (kind) {
            6 -> {
                ((target as PlayerBridge).session as MediaHolder).listeners
                    .dispatch(payload as androidx.media3.common.Y_2)
            }
    else -> null
}

// DispatchTask: tag 7, which no call site constructs
private fun DispatchTask.copyTag7(): Any? = when (kind) {
            7 -> {
                val listener = target as SaveCallback
                androidx.media3.common.util.C_2.a
                androidx.work.impl.model.c_2.e(
                    (listener.component as androidx.media3.exoplayer.t_2).a.V,
                    payload as androidx.media3.exoplayer.b_2
                )
            }
    else -> null
}

// DispatchTask: tag 8, which no call site constructs
private fun DispatchTask.copyTag8(): Any? = when (kind) {
            8 -> {
                val listener = target as SaveCallback
                androidx.media3.common.util.C_2.a
                val player = (listener.component as androidx.media3.exoplayer.t_2).a
                val videoSize = payload as androidx.media3.common.Y_2
                player.K2 = videoSize
                player.n.e(25, androidx.media3.exoplayer.s_2(videoSize))
            }
    else -> null
}

// DispatchTask: tag 9, which no call site constructs
private fun DispatchTask.copyTag9(): Any? = when (kind) {
            9 -> {
                val listener = target as SaveCallback
                val counters = payload as androidx.media3.exoplayer.c_2
                synchronized(counters) {
                }
                val component = listener.component as androidx.media3.exoplayer.t_2
                androidx.media3.common.util.C_2.a
                val collector = component.a.v
                val eventTime = collector.createEventTime(collector.periodTracker.readingPeriod as PeriodKey)
                collector.sendEvent(eventTime, 1020, SyncDispatcher(eventTime, 22, counters))
            }
    else -> null
}

// DispatchTask: tag 10, which no call site constructs
private fun DispatchTask.copyTag10(): Any? = when (kind) {
            10 -> {
                val holder = target as DualSurfaceHolder
                holder.inputSurfaceCount++
                val frame = payload as FrameSource
                val renderer = holder.renderer
                GlChecks.checkInitialized(renderer.initialized as AtomicBoolean, true)
                GlChecks.checkThread(renderer.glThread as Thread)
                val isPrimary = frame.isPrimary
                // Primary and secondary frames render into separate textures.
                val textureId = if (isPrimary) renderer.primaryTextureId else renderer.secondaryTextureId
                val surfaceTexture = SurfaceTexture(textureId)
                val size = frame.resolution
                surfaceTexture.setDefaultBufferSize(size.width, size.height)
                val surface = Surface(surfaceTexture)
                val callback = TextureCallback(holder, surfaceTexture, surface)
                frame.provideSurface(surface, holder.glExecutor, callback)
                // Only the secondary texture gets a frame-available listener; the primary texture
                // is only stored on the holder.
                if (isPrimary) {
                    holder.primaryTexture = surfaceTexture
                } else {
                    holder.secondaryTexture = surfaceTexture
                    surfaceTexture.setOnFrameAvailableListener(holder, holder.glHandler)
                }
            }
    else -> null
}

// DispatchTask: tag 11, which no call site constructs
private fun DispatchTask.copyTag11(): Any? = when (kind) {
            11 -> {
                val holder = target as DualSurfaceHolder
                val executor = holder.glExecutor
                val surfaceOutput = payload as SurfaceOutput
                val surface = surfaceOutput.getSurface(
                    executor,
                    SurfaceRequestFactory(holder, 2, surfaceOutput)
                )
                holder.renderer.registerOutputSurface(surface)
                holder.outputSurfaces.put(surfaceOutput, surface)
            }
    else -> null
}

// DispatchTask: tag 12, which no call site constructs
private fun DispatchTask.copyTag12(): Any? = when (kind) {
            12 -> {
                val view = target as SphericalGLSurfaceView
                // The old texture and surface are kept so they can be released after every
                // component has switched.
                val oldTexture = view.g
                val oldSurface = view.h
                val surfaceTexture = payload as SurfaceTexture
                val surface = Surface(surfaceTexture)
                view.g = surfaceTexture
                view.h = surface
                // Every component gets the new surface before the old pair is released, so none is
                // left holding a released surface.
                for (component in view.a as CopyOnWriteArrayList<androidx.media3.exoplayer.t_2>) {
                    component.a.R0(surface)
                }
                // Both are null on first use, when there is nothing to release.
                oldTexture?.release()
                oldSurface?.release()
            }
    else -> null
}

// DispatchTask: tag 13, which no call site constructs
private fun DispatchTask.copyTag13(): Any? = when (kind) {
            13 -> {
                (target as EventListener<ResponseInfo>)
                    .accept(payload as ResponseInfo)
            }
    else -> null
}

// DispatchTask: tag 14, which no call site constructs
private fun DispatchTask.copyTag14(): Any? = when (kind) {
            14 -> {
                (target as EventListener<Exception>)
                    .accept(payload as Exception)
            }
    else -> null
}

// DispatchTask: tag 15, which no call site constructs
private fun DispatchTask.copyTag15(): Any? = when (kind) {
            15 -> {
                (target as EventListener<IOException>)
                    .accept(payload as IOException)
            }
    else -> null
}

// DispatchTask: tag 19, which no call site constructs
private fun DispatchTask.copyTag19(): Any? = when (kind) {
            19 -> {
                (target as DownloadCallback)
                    .accept(payload as ListenerHolderRef)
            }
    else -> null
}

// DispatchTask: tag 20, which no call site constructs
private fun DispatchTask.copyTag20(): Any? = when (kind) {
            20 -> {
                val targetHolderRef = target as ListenerHolderRef
                // Every listener receives Empty before the ref is removed from the holder's
                // entries.
                val iterator = targetHolderRef.listeners.iterator()
                while (iterator.hasNext()) {
                    (iterator.next() as EventListener<Any?>).accept(Empty)
                }
                ((payload as ListenerHolder).entries as ConcurrentHashMap<ListenerHolderRef, Any>).remove(
                    targetHolderRef
                )
            }
    else -> null
}

// DispatchTask: tag 24, which no call site constructs
private fun DispatchTask.copyTag24(): Any? = when (kind) {
            24 -> {
                // sortOrder is the list position. Every id must exist with status 1; the first
                // failure throws after earlier ids were already written.
                val notebookDao = (target as NotebookRepository).database.dataHolder()
                // One clock reading is used for every row.
                val now = System.currentTimeMillis()
                (payload as List<*>).forEachIndexed { index, id ->
                    val notebook = notebookDao.findById(id as String)
                    if (notebook == null || notebook.status != 1) throw IllegalStateException("notebook-unavailable")
                    val updatedAt = notebook.updatedAt
                    if (updatedAt in 0L..<253402300799999L)
                        notebookDao.update(notebook.copy(sortOrder = index, updatedAt = maxOf(now, updatedAt + 1)))
                    else throw IllegalArgumentException("invalid-notebook-timestamp")
                }
            }
    else -> null
}

// DispatchTask: tag 25, which no call site constructs
private fun DispatchTask.copyTag25(): Any? = when (kind) {
            25 -> {
                val entryKeys = HashSet<Any?>()
                val wrapper = target as TaggedWrapper?
                if (wrapper != null) {
                    entryKeys.addAll(wrapper.tags)
                }
                (payload as androidx.paging.N_2).h as ConfigHolder
            }
    else -> null
}

// DispatchTask: tag 26, which no call site constructs
private fun DispatchTask.copyTag26(): Any? = when (kind) {
            26 -> {
                val sender = target as ReportSender
                // Exceptions from the upload are swallowed so countDown is still reached and a
                // waiting thread is released.
                try {
                    val holder = sender.transport
                    // Sent with HIGHEST priority.
                    val priority = Priority.HIGHEST
                    val request = (holder.value as SendContext).withPriority(priority)
                    DeliveryRuntime.instance().uploader.upload(request, 1)
                } catch (ignored: Exception) {
                }
                (payload as CountDownLatch).countDown()
            }
    else -> null
}

// DispatchTask: tag 27, which no call site constructs
private fun DispatchTask.copyTag27(): Any? = when (kind) {
            27 -> {
                SoundRecordView.INITIAL_STATE
                val progressCancelListener = target as SoundRecordView
                val context = progressCancelListener.context
                // No dialog is shown when the context does not resolve to that activity type.
                val host = Closeables.findActivity(context) as? androidx.appcompat.app.AppCompatActivity
                if (host != null) {
                    val backgroundColor = ColorResolver.getColor(2131099709)
                    val titleColor = ThemeManager.getCurrentTheme().getDayTextColor()
                    val title = androidx.work.impl.model.f.k(2131951697)
                    val messageColor = ThemeManager.getCurrentTheme().getSecondaryTextColor()
                    val message = androidx.work.impl.model.f.k(2131952108)
                    val onCancel = FileChooser(23, progressCancelListener)
                    val syncProgress = progressCancelListener.syncProgress
                    val progressColor = ThemeManager.getCurrentTheme().getAccentColor()
                    val trackColor = ColorResolver.getColor(2131099912)
                    val observerId = payload as String
                    val dialog = WaitProgressDialogLauncher.show(
                        host,
                        backgroundColor,
                        titleColor,
                        title,
                        messageColor,
                        message,
                        false,
                        observerId,
                        syncProgress,
                        progressColor,
                        trackColor,
                        onCancel = onCancel,
                    )
                    // Stored on the view; the log line below records it with the observer id.
                    progressCancelListener.progressDialog = dialog
                    val content = "showSyncDialog curProgressDialog:$dialog observerId:$observerId"
                    com.tencent.mm.opensdk.modelbiz.a_2.s(
                        Thread.currentThread().name,
                        ":",
                        content,
                        "CloudDrive"
                    )
                }
            }
    else -> null
}

// DispatchTask: tag 28, which no call site constructs
private fun DispatchTask.copyTag28(): Any? = when (kind) {
            28 -> {
                val recorderState = target as RecorderState
                val previousState = recorderState.sourceState
                val sourceState = payload as VideoOutput.SourceState
                recorderState.sourceState = sourceState
                // A repeated state only logs.
                if (previousState != sourceState) {
                    w1_2.k("Recorder",
                        "Video source has transitioned to state: $sourceState")
                    if (sourceState == VideoOutput.SourceState.INACTIVE) {
                        // With no active recording, any pending stop is cancelled and cleared,
                        // then the state resets.
                        if (recorderState.activeRecording == null) {
                            val pendingStop = recorderState.pendingStop
                            if (pendingStop != null) {
                                // The canceled flag keeps the future from being cancelled twice.
                                if (!pendingStop.canceled) {
                                    pendingStop.canceled = true
                                    val future = pendingStop.future
                                    if (future != null) {
                                        // False lets an already-running stop task finish instead
                                        // of interrupting it.
                                        future.cancel(false)
                                        pendingStop.future = null
                                    }
                                }
                                recorderState.pendingStop = null
                            }
                            recorderState.resetState(false)
                        } else {
                            // With an active recording, the flag is set and the current recording
                            // is finalized.
                            recorderState.stopOnSourceInactive = true
                            val recording = recorderState.currentRecording
                            if (recording != null) {
                                recorderState.finalizeRecording(recording, 4, null)
                            }
                        }
                    } else if (sourceState == VideoOutput.SourceState.ACTIVE_NON_STREAMING) {
                        val timeout = recorderState.sourceTimeout
                        // The encoder is released only when this call cancelled a still-pending
                        // timeout; cancel returns false if it already ran or was cancelled.
                        if (timeout != null && timeout.cancel(false)) {
                            val encoder = recorderState.encoder
                            if (encoder != null) {
                                RecorderState.releaseEncoder(encoder)
                            }
                        }
                    }
                } else {
                    w1_2.k("Recorder",
                        "Video source transitions to the same state: $sourceState")
                }
            }
    else -> null
}

// DispatchTask: tag 1, which no call site constructs
private fun DispatchTask.copyTag1(): Any? = when (kind) {
            1 -> {
                val controller = (target as SummaryIndex).controller
                val thread = Thread.currentThread()
                val currentTimeMillis = System.currentTimeMillis()
                val crashHandler = controller.crashHandler
                // Skip while a fatal crash is being handled.
                if (crashHandler == null || !crashHandler.handlingException.get()) {
                    // Event times are whole seconds, e.g. 12345 ms becomes 12.
                    val timestampSeconds = currentTimeMillis / 1000L
                    val sessionId = controller.currentSessionId()
                    // With no open session the exception is logged and dropped.
                    if (sessionId == null) {
                        Log.w(
                            "FirebaseCrashlytics",
                            "Tried to write a non-fatal exception while no session was open.",
                            null
                        )
                    } else {
                        val eventMetadata = EventMetadata(sessionId, timestampSeconds, emptyMap())
                        val coordinator = controller.reportingCoordinator
                        val message = "Persisting non-fatal event for session " + sessionId
                        // Level 2 is Log.VERBOSE, so this line is printed only when verbose
                        // logging is enabled for the tag.
                        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                            Log.v("FirebaseCrashlytics", message, null)
                        }
                        // Stored with type "error" under the session id read above.
                        coordinator.persistEvent(payload as Throwable, thread, "error", eventMetadata, false)
                    }
                }
            }
    else -> null
}

// Members of DispatchTask moved verbatim; nothing reaches them
private class DispatchTaskCopies(val target: Any?, val kind: Int, val payload: Any?) {
    /**
     * Fixes kind to 1, so running this task records the error as a non-fatal event through the
     * owner's controller.
     */
    constructor(owner: SummaryIndex, error: Throwable) : this(owner, 1, error)

}
