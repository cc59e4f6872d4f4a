// Library copies moved verbatim out of TaskHandler.kt: only kinds 7 (onApplyWindowInsets,
// PublishPreviewTask) and 13 (isExcluded, ExportTask) are constructed in src/main/java, stubs/ or
// pending/; these members copy CameraX, datatransport, Firebase components and media3 internals and
// nothing calls them. This file stays in pending.
//
package app.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.SystemClock
import android.os.Trace
import android.view.Surface
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.DeferrableSurface.SurfaceClosedException
import androidx.camera.core.impl.CaptureConfig
import androidx.camera.core.impl.d0_2
import androidx.camera.core.impl.e0_2
import androidx.camera.core.impl.f0_2
import androidx.camera.core.impl.y0_2
import androidx.camera.core.processing.util.GLUtils.InputFormat
import androidx.work.DirectExecutor
import camera.CameraXInitializer
import camera.InitTask
import camera.RendererSettings
import camera.StateUpdate
import camera.SurfaceRequest
import camera.TransformationInfo
import camera.TransformationInfoListener
import capture.CaptureHandler
import capture.CapturePipeline
import checks.GlChecks
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped.Reason
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.w1_2
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.FirebaseCommonRegistrar
import components.Component
import components.ComponentFactory
import concurrent.Completer
import concurrent.PendingTask
import concurrent.Resolver
import core.CameraControl
import core.ComponentContainer
import core.FlashControl
import core.SessionOpener
import core.SyncCaptureSession
import effects.EffectProcessor
import common.Utils
import focus.FocusMeteringAction
import functions.Action
import futures.FutureFunction
import futures.FutureHelpers
import futures.ImmediateFuture
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import jobs.IndexedRunnable
import media.Event
import media.EventData
import media.MediaEventListener
import observers.ObservedState
import persistence.DatabaseFunction
import persistence.EventStore
import persistence.Metadata
import persistence.PersistedEvent
import preview.TextureViewImpl
import processing.CaptureTask
import processing.ResultListener
import processing.SurfaceProcessor
import results.Done
import app.tasks.RunnableTask
import sync.CriticalSection
import transport.TransportContext
import upload.FailureCallback
import upload.TimedResolver
import upload.Uploader
import versions.LibraryVersion
import video.StreamUpdateCallback

// TaskHandler's constructors for kinds 9, 10, 15 and members c, applyToDatabase,
// onTransformationInfoUpdate, apply, accept, create, execute, attachCompleter
private class TaskHandlerLibraryCopy {
    val kind: Int
    val owner: Any?
    val arg: Any?

    constructor(owner: Any?, kind: Int, arg: Any?) {
        this.kind = kind
        this.owner = owner
        this.arg = arg
    }

    constructor(processor: SurfaceProcessor, settings: RendererSettings) : this(processor, 9, settings) {
        val map: Map<*, *> = Collections.EMPTY_MAP
    }

    /**
     * Kind 10, handled in attachCompleter.
     */
    constructor(processor: EffectProcessor, settings: RendererSettings) : this(processor, 10, settings) {
        val map: Map<*, *> = Collections.EMPTY_MAP
    }

    /**
     * Kind 15: runs action on the executor under a completer.
     */
    constructor(executor: ExecutorService, action: Action) : this(executor, 15, action)
    fun c(state: e0_2) {
        // Kind 0 forwards an ObservedState. Every other kind forwards a StateUpdate.
        when (kind) {
            0 -> {
                val observed = owner as ObservedState
                val observer = arg as d0_2
                observer.c(observed)
            }
            else -> {
                val update = owner as StateUpdate
                val observer = arg as d0_2
                observer.c(update)
            }
        }
    }
    /**
     * Loads up to loadBatchSize events for the context's own priority first, then tops up from
     * each other priority with only the room left. With a batch size of 200 and 150 events found,
     * the next priority is asked for at most 50.
     */
    fun applyToDatabase(input: Any?): Any? {
        val database = input as SQLiteDatabase
        val store = owner as EventStore
        val config = store.config
        val batchSize = config.loadBatchSize
        val context = arg as TransportContext
        val list = store.loadEvents(database, context, batchSize)
        for (priority in Priority.values()) {
            if (priority != context.priority) {
                val size = list.size
                val remaining = config.loadBatchSize - size
                // Stops as soon as the batch is full, so lower-ranked priorities are never queried
                // once the limit is reached.
                if (remaining <= 0) {
                    break
                }
                list.addAll(store.loadEvents(database, context.withPriority(priority), remaining))
            }
        }
        // Groups metadata rows by event id, so each event gets its rows in a single pass over the
        // cursor.
        val map = HashMap<Long, HashSet<Metadata>>()
        // Builds "event_id IN (3,7,9)" from the loaded ids, so one query covers the whole batch.
        val builder = StringBuilder("event_id IN (")
        for (index in 0..<list.size) {
            builder.append((list[index] as PersistedEvent).id)
            if (index < list.size - 1) {
                builder.append(',')
            }
        }
        builder.append(')')
        val query =
            database.query(
                "event_metadata",
                arrayOf(
                    "event_id",
                    "name",
                    "value",
                ),
                builder.toString(),
                null,
                null,
                null,
                null,
            )
        // The cursor is closed in finally, so it is released even if reading a row throws.
        try {
            val cursor = query
            while (cursor.moveToNext()) {
                val eventId = cursor.getLong(0)
                var set = map[eventId]
                if (set == null) {
                    set = HashSet()
                    map[eventId] = set
                }
                set.add(Metadata(cursor.getString(1), cursor.getString(2)))
            }
        } finally {
            query.close()
        }
        // Replaces entries in place through the list iterator, which keeps the batch order. Events
        // with no metadata rows keep their original object.
        val iterator = list.listIterator()
        while (iterator.hasNext()) {
            val persisted = iterator.next() as PersistedEvent
            if (!map.containsKey(persisted.id)) {
                continue
            }
            val eventBuilder = persisted.event.toBuilder()
            val eventId = persisted.id
            for (metadata in map[eventId]!!) {
                eventBuilder.addMetadata(
                    metadata.name,
                    metadata.value,
                )
            }
            val event = eventBuilder.build()
            iterator.set(
                PersistedEvent(
                    eventId,
                    persisted.context,
                    event,
                ),
            )
        }
        return list
    }
    fun onTransformationInfoUpdate(info: TransformationInfo) {
        val processor = owner as SurfaceProcessor
        val request = arg as SurfaceRequest

        var format = InputFormat.DEFAULT
        // YUV input is used only when the request prefers it and the transformation reports a YUV
        // output. Otherwise the default format applies.
        if (request.options.prefersYuv() && info.hasYuvOutput) {
            format = InputFormat.YUV
        }
        val renderer = processor.renderer
        // The renderer must already be initialized, and this must run on its GL thread, before its
        // format is read or changed.
        GlChecks.checkFlag(renderer.initialized as AtomicBoolean?, true)
        GlChecks.checkThread(renderer.glThread as Thread?)
        // The GL program is rebuilt only when the format actually changes.
        if (renderer.inputFormat as InputFormat? != format) {
            renderer.inputFormat = format
            renderer.rebuildProgram(renderer.currentConfig)
        }
    }
    fun apply(input: Any?): ListenableFuture<*> {
        when (kind) {
            11 -> {
                val handler = owner as CaptureHandler

                val configs = arg as ArrayList<*>
                val qualityConfig = (configs[0] as CaptureConfig).implementationOptions

                // If the option is missing (IllegalArgumentException), the JPEG quality falls back
                // to 100 and the rotation to 0.
                var quality: Any? = 100
                try {
                    quality = qualityConfig.retrieveOption(CaptureConfig.OPTION_JPEG_QUALITY)
                } catch (e: IllegalArgumentException) {
                }
                val jpegQuality = quality as Int

                val rotationConfig = (configs[0] as CaptureConfig).implementationOptions

                var rotation: Any? = 0
                try {
                    rotation = rotationConfig.retrieveOption(CaptureConfig.OPTION_ROTATION)
                } catch (e: IllegalArgumentException) {
                }
                val rotationDegrees = rotation as Int

                val processorHandle = ((handler.pipelineRef as PipelineRef).pipeline as CapturePipeline).processorHandle

                // A missing processor handle gives an already-failed future instead of throwing.
                return if (processorHandle != null) {
                    val processor = processorHandle.b as SurfaceProcessor
                    // The capture future is wrapped as non-cancellable.
                    FutureHelpers.nonCancellable(Utils.toFuture(CaptureTask(jpegQuality, rotationDegrees, processor)))
                } else {
                    val error =
                        Exception(
                            "Failed to take picture: pipeline is not ready.",
                        )
                    ImmediateFuture(1, error)
                }
            }

            20 -> {
                val opener = owner as SessionOpener
                // Prepares the opener before surfaces.a() runs and the open future is created.
                opener.prepare()
                val surfaces = arg as f0_2
                surfaces.a()
                return opener.openFuture()
            }

            22 -> {
                val flashControl = owner as FlashControl
                // 3 seconds = 3000 ms, the timeout handed to TimedResolver.
                val toMillis = TimeUnit.SECONDS.toMillis(3L)
                val task = arg as PendingTask
                val executor = flashControl.executor
                return Utils.toFuture(TimedResolver(task, executor, toMillis, 2))
            }

            else -> {
                val list = input as List<*>
                val session = owner as SyncCaptureSession

                w1_2.k("SyncCaptureSessionBase", "[$session] getSurface done with results: $list")
                val result: ImmediateFuture
                // An empty result fails the future instead of opening a session with no surfaces.
                if (list.isEmpty()) {
                    val error =
                        IllegalArgumentException(
                            "Unable to open capture session without surfaces",
                        )
                    result = ImmediateFuture(1, error)
                } else if (list.contains(null)) {
                    val indexOf = list.indexOf(null)
                    val surface = (arg as ArrayList<*>)[indexOf] as DeferrableSurface
                    val error = SurfaceClosedException("Surface closed", surface)
                    result = ImmediateFuture(1, error)
                } else {
                    result = FutureHelpers.immediate(list)
                }
                return result
            }
        }
    }
    fun accept(input: Any?) {
        val listener = input as MediaEventListener
        val event = owner as Event
        val index = event.index
        val data = arg as EventData
        listener.onEvent(
            index,
            event.periodId,
            data,
        )
    }
    fun create(container: ComponentContainer): Any? {
        when (kind) {
            // Kind 16 builds a LibraryVersion named by owner. Its value is picked by arg.a, and an
            // empty string is used when nothing applies.
            16 -> {
                val context = container.get(
                    Context::class.java,
                ) as Context

                val value =
                    when ((arg as com.google.android.material.internal.g).a) {
                        // Device type checks run in this order, and the first feature found wins.
                        7 -> {
                            (
                                if (context.packageManager.hasSystemFeature(
                                        "android.hardware.type.television"
                                    )
                                ) { // 电视
                                    "tv"
                                } else if (
                                    context.packageManager.hasSystemFeature(
                                        "android.hardware.type.watch"
                                    )
                                ) { // 手表
                                    "watch"
                                } else if (
                                    context.packageManager.hasSystemFeature(
                                        "android.hardware.type.automotive"
                                    )
                                ) { // 汽车
                                    "auto"
                                } else if (
                                    context.packageManager.hasSystemFeature("android.hardware.type.embedded")
                                ) { // 嵌入式设备
                                    "embedded"
                                } else {
                                    ""
                                }
                            )
                        }

                        // minSdkVersion, or empty when applicationInfo is null.
                        6 -> {
                            (
                                context.applicationInfo
                                    ?.minSdkVersion
                                    ?.toString() ?: ""
                            )
                        }

                        5 -> {
                            (
                                context.applicationInfo
                                    ?.targetSdkVersion
                                    ?.toString() ?: ""
                            )
                        }

                        else -> {
                            // A null installer gives an empty string.
                            val installerPackageName =
                                context.packageManager.getInstallerPackageName(
                                    context.packageName,
                                )
                            installerPackageName?.let {
                                FirebaseCommonRegistrar.a(
                                    it,
                                )
                            } ?: ""
                        }
                    }
                return LibraryVersion(owner as String, value)
            }

            else -> {
                val sectionName = owner as String
                val component = arg as Component
                try {
                    // endSection sits in finally, so the trace section is closed even when the
                    // factory throws.
                    Trace.beginSection(sectionName)
                    return component.factory.create(container)
                } finally {
                    Trace.endSection()
                }
            }
        }
    }
    fun execute(): Any? {
        when (kind) {
            2 -> {
                val uploader = owner as Uploader
                val store = uploader.eventStore as EventStore

                val ids = arg as Iterable<*>
                // With no ids, the delete is skipped and the database is not opened.
                if (ids.iterator().hasNext()) {
                    val sql = "DELETE FROM events WHERE _id in ${EventStore.toIdList(ids)}"
                    store.openDatabase().compileStatement(sql).execute()
                }
                return null
            }

            else -> {
                val uploader = owner as Uploader
                // Each map entry is a source key and its dropped count. All of them are recorded
                // under the same reason.
                for (entry in (arg as HashMap<*, *>).entries) {
                    val count: Long = (entry.value as Int).toLong()
                    val reason = Reason.INVALID_PAYLOD
                    val key = entry.key as String
                    val counter = uploader.metricsCounter as EventStore
                    counter.recordLogEventDropped(count, reason, key)
                }
                return null
            }
        }
    }
    fun attachCompleter(completer: Completer): Any? {
        when (kind) {
            // Renderer setup runs through the processor's execute. The returned string is only a
            // label for the completer.
            9 -> {
                val processor = owner as SurfaceProcessor
                val map: Map<*, *> = Collections.EMPTY_MAP

                val settings = arg as RendererSettings
                processor.execute(
                    RunnableTask(processor, settings, completer),
                    FailureCallback(5),
                )
                return "Init GlRenderer"
            }

            10 -> {
                val processor = owner as EffectProcessor
                val map: Map<*, *> = Collections.EMPTY_MAP

                val settings = arg as RendererSettings
                processor.execute(
                    RunnableTask(processor, settings, completer),
                    FailureCallback(5),
                )
                return "Init GlRenderer"
            }

            12 -> {
                val hashCode = completer.hashCode()
                val videoOutput = arg as y0_2
                val mutableConfig = videoOutput.b.g as androidx.camera.core.impl.m0_2

                val options = mutableConfig.a
                // Tags the stream update with the completer's hash code. The same value appears in
                // the returned label.
                options.put(
                    "androidx.camera.video.VideoCapture.streamUpdate",
                    hashCode,
                )
                val cancelled = AtomicBoolean(false)
                val callback =
                    StreamUpdateCallback(
                        cancelled,
                        completer,
                        videoOutput,
                    )
                // The cancellation listener is attached before the callback is registered, so a
                // cancel that arrives in between still sets the flag.
                completer.addCancellationListener(
                    RunnableTask(
                        13,
                        cancelled,
                        videoOutput,
                        callback,
                    ),
                    D1_2.m(),
                )
                videoOutput.b.b(callback)
                return String.format(
                    "%s[0x%x]",
                    "androidx.camera.video.VideoCapture.streamUpdate",
                    completer.hashCode(),
                )
            }

            14 -> {
                val textureView = owner as TextureViewImpl

                w1_2.k("TextureViewImpl", "Surface set on Preview.")

                val request = textureView.surfaceRequest
                val executor =
                    D1_2.m()
                val listener =
                    ResultListener(
                        4,
                        completer,
                    )
                val surface = arg as Surface?
                request.provideSurface(
                    surface,
                    executor,
                    listener,
                )
                return "provideSurface[request=${textureView.surfaceRequest} surface=$surface]"
            }

            15 -> {
                // The cancellation listener runs directly on the cancelling thread and flips this
                // flag, which the task can read.
                val cancelled = AtomicBoolean(false)
                completer.addCancellationListener(
                    androidx.work.n_2(cancelled, 1),
                    DirectExecutor.INSTANCE,
                )

                val action = arg as Action
                val task = RunnableTask(cancelled, completer, action)
                val executor: ExecutorService = owner as ExecutorService
                executor.execute(task)
                // The completer is completed by the task, not by this return value.
                return Done.INSTANCE
            }

            21 -> {
                val flashControl = owner as FlashControl

                val executor = D1_2.v()
                val reference = arg as AtomicReference<*>
                executor.execute(IndexedRunnable(10, flashControl, reference, completer))
                return "OnScreenFlashStart"
            }

            23 -> {
                val control = owner as CameraControl

                val action = arg as FocusMeteringAction

                val task = IndexedRunnable(11, control, completer, action)
                control.executor.execute(task)
                return "startFocusAndMetering"
            }

            26 -> {
                val cameraX = owner as CameraXInitializer

                // The timestamp is taken before the work is queued, so the measured time includes
                // the wait on the executor.
                val elapsedRealtime =
                    SystemClock.elapsedRealtime()

                val context = arg as Context
                val executor: Executor? = cameraX.executor
                // The initializer's executor must be set at this point, or this throws a
                // NullPointerException.
                executor!!.execute(
                    InitTask(
                        cameraX,
                        context,
                        executor,
                        1,
                        completer,
                        elapsedRealtime,
                    ),
                )
                return "CameraX initInternal"
            }

            else -> {
                val request = owner as SurfaceRequest
                val reference = arg as AtomicReference<Any?>
                // Only stores the completer, so the surface can be completed later from outside.
                reference.set(completer)
                return "SurfaceRequest-surface-recreation(" + request.hashCode() + ")"
            }
        }
    }
}
