// DispatchTask's int-tag branches that copy library internals or that nothing reaches, moved
// verbatim out of DispatchTask.kt (which fails on these tags with an error naming this file). No
// call site in src/main/java, stubs/ or pending/ reaches them, so this file stays out of the build.
//
package app.dispatch

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.WorkDatabase
import app.ad.DiaryEditorViewModel
import app.analytics.SessionWriter
import app.bridge2.DiaryDao
import app.bridge2.DiaryDaoImpl
import app.bridge2.DiaryRepository
import app.callbacks.DispatchingHandler
import app.camera.TextureViewImpl
import app.callbacks.DiaryLoadCallback
import app.dialog2.IUploadTask
import app.dialog2.SwitchComparator
import app.dialog2.WorkObserver
import app.diary.dispatch.PhotoWallItem
import app.diary.sync.DiaryDraftSaver
import app.diary.sync.LiveAttachments
import app.diary.sync.LocalFileHelper
import app.diary.sync.PlaybackStarter
import app.dispatch4.WorkFinisher
import app.dispatch4.WorkSpecRunner
import app.feature.AppBridge
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams as ConstraintLayoutParams
import app.measurement.TaskDispatcher
import app.media.util.FileMoveUtils
import app.notebook.NotificationRegistry
import app.notebook.PdfExportNotifier
import app.notebook.ui.PdfExportTask
import app.notebook.ui.VideoExportTask
import app.onboarding.OnboardingFragment
import R.TaskRunnable
import app.style.StyleEntries
import app.task.CloseUtils
import app.tasks.MessageDeserializer
import app.tasks.RunnableTask
import app.transport.callback.TransportCallback
import app.transport.encoding.Encoder
import app.transport.event.EncodedEvent
import app.transport.event.EventPayload
import app.transport.scheduling.SchedulerImpl
import app.util6.ErrorReporter
import app.util7.BaiduConfig
import app.util7.ConfigRequest
import app.util7.InitAuthBlock
import app.util5.AppUtils
import com.hihonor.mcs.media.datacenter.livephoto.LivePhoto
import com.hihonor.mcs.media.datacenter.livephoto.ReportToBigDataUtils
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.database.table.TemplateInfo
import com.lp.diary.time.lock.database.table.TemplateJson
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.lp.diary.time.lock.feature.home.HomeViewModel
import com.lp.diary.time.lock.feature.photowall.PhotoWallActivity
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import com.lp.diary.time.lock.feature.sync.SyncBar
import com.lp.diary.time.lock.feature.timeline.style.FontSizePickSetup
import com.lp.diary.time.lock.feature.timeline.style.TimeLineDesignActivity
import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageLayoutView
import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageView
import com.ns.yc.yccustomtextlib.edit.feature.video.RichVideoLayoutView
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Calendar
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.logging.Logger
import kotlin.jvm.internal.Ref

// DispatchTask: tag 0, which no call site constructs
private fun DispatchTask.copyTag0(): Any? = when (kind) {
            0 -> {
                var payload: EventPayload = second as EventPayload
                var backendName: String = payload.backendName
                var callback: TransportCallback = third as TransportCallback
                var event: EncodedEvent = fourth as EncodedEvent
                var runtime: TransportRuntime = first as TransportRuntime
                var logger: Logger = TransportRuntime.logger
                try {
                    // An unregistered backend is reported to the callback as
                    // IllegalArgumentException, and nothing is scheduled.
                    var backend = runtime.registry.get(backendName)
                    if (backend == null) {
                        var str: String = "Transport backend '$backendName' is not registered"
                        logger.warning(str)
                        callback.onResult(IllegalArgumentException(str))
                    } else {
                        var encoded: EncodedEvent = (backend as Encoder).encode(event)
                        var sr = runtime.scheduler
                        (sr as SchedulerImpl).schedule(ScheduleRunnable(0, runtime, payload, encoded))
                        // Success is reported once the event is handed to the scheduler, not when
                        // it is delivered.
                        callback.onResult(null)
                    }
                } catch (throwable: Exception) {
                    logger.warning("Error scheduling event ${throwable.message}")
                    callback.onResult(throwable)
                }
                return
            }
    else -> null
}

// DispatchTask: tag 1, which no call site constructs
private fun DispatchTask.copyTag1(): Any? = when (kind) {
            1 -> {
                var ticketInfo: androidx.work.Operation = first as androidx.work.Operation
                try {
                    ticketInfo.result.get()
                } catch (err: Exception) {
                    (second as androidx.lifecycle.LiveData<Any?>).removeObserver(third as androidx.lifecycle.Observer<Any?>)
                    (fourth as IUploadTask).markFailed()
                }
                return
            }
    else -> null
}

// DispatchTask: tag 3, which no call site constructs
private fun DispatchTask.copyTag3(): Any? = when (kind) {
            3 -> {
                var messageDeserializer: MessageDeserializer = first as MessageDeserializer
                var userMd5: String? = (messageDeserializer.state as AtomicMarkableReference<*>).reference as String?
                var sessionId: String = second as String
                var cs: SessionWriter = messageDeserializer.sessionWriter as SessionWriter
                if (userMd5 != null) {
                    cs.setUserId(sessionId, (messageDeserializer.state as AtomicMarkableReference<*>).reference as String?)
                }
                var customKeys: Map<String, String> = third as Map<String, String>
                // An empty map writes nothing and leaves any stored keys as they are.
                if (customKeys.isNotEmpty()) {
                    cs.setCustomKeys(sessionId, customKeys, false)
                }
                var rollouts: List<*> = fourth as List<*>
                if (rollouts.isNotEmpty()) {
                    var keysFile: File = cs.store.getSessionFile(sessionId, "rollouts-state")
                    if (rollouts.isEmpty()) {
                        SessionWriter.writeRolloutLog(keysFile, "Rollout state is empty for session: $sessionId")
                    } else {
                        var writer: BufferedWriter? = null
                        try {
                            var serialized: String = SessionWriter.serialize(rollouts)
                            writer = BufferedWriter(OutputStreamWriter(FileOutputStream(keysFile), SessionWriter.CHARSET))
                            writer.write(serialized)
                            writer.flush()
                        } catch (e: Exception) {
                            Log.w("FirebaseCrashlytics", "Error serializing rollouts state.", e)
                            // If serializing or writing fails, the file is deleted so no partial
                            // rollout state remains.
                            SessionWriter.deleteFile(keysFile)
                        } finally {
                            // This runs on every path. The writer is still null if the file could
                            // not be opened.
                            CloseUtils.close(writer, "Failed to close rollouts state file.")
                        }
                    }
                }
                return
            }
    else -> null
}

// DispatchTask: tag 10, which no call site constructs
private fun DispatchTask.copyTag10(): Any? = when (kind) {
            10 -> {
                var textureView: TextureViewImpl = first as TextureViewImpl
                com.google.android.gms.internal.measurement.w1_2.k("TextureViewImpl", "Safe to release surface.")
                // Any pending release trigger fires and is dropped before the surface itself is
                // released.
                var trigger: ScheduleRunnable? = textureView.pendingRelease
                if (trigger != null) {
                    trigger.release()
                    textureView.pendingRelease = null
                }
                (second as Surface).release()
                // Fields are cleared only if they still hold these exact objects (identity
                // comparison). A surface texture or holder installed after this task was queued is
                // left in place.
                if (textureView.surfaceTexture === third) {
                    textureView.surfaceTexture = null
                }
                if (textureView.surfaceHolder === fourth) {
                    textureView.surfaceHolder = null
                }
                return
            }
    else -> null
}

// DispatchTask: tag 11, which no call site constructs
private fun DispatchTask.copyTag11(): Any? = when (kind) {
            11 -> {
                var runners: List<WorkSpecRunner> = first as List<WorkSpecRunner>
                var runIt = runners.iterator()
                while (runIt.hasNext()) {
                    var run: WorkSpecRunner = runIt.next()
                    // Every runner is enqueued with the spec id before the finish step runs over
                    // the same list.
                    run.enqueue((second as androidx.work.impl.model.j_2).a)
                }
                WorkFinisher.finish(third as androidx.work.a_2, fourth as WorkDatabase, runners)
                return
            }
    else -> null
}

// DispatchTask: tag 15, which no call site constructs
private fun DispatchTask.copyTag15(): Any? = when (kind) {
            15 -> {
                var accent: Int = AppUtils.dpToPx(8)
                var recyclerView: RecyclerView = first as RecyclerView
                // The scroll is reset to 0 before the new adapter is attached.
                FileMoveUtils.resetScroll(recyclerView, 0)
                var activity: TimeLineDesignActivity = third as TimeLineDesignActivity
                var styleItems: List<*> = fourth as List<*>
                var entries: StyleEntries = second as StyleEntries
                var cb: FontSizePickSetup = FontSizePickSetup(entries, activity, accent, styleItems, recyclerView)
                // The adapter is given view types 0, 1 and 2 in that order.
                FileMoveUtils.attachAdapter(recyclerView, cb).submitTypes(listOf(0, 1, 2))
                return
            }
    else -> null
}

// DispatchTask: tag else, which no call site constructs
private fun DispatchTask.copyTagelse(): Any? = when (kind) {
            else -> {
                // Every kind outside 0..16 ends up here.
                var cfg: BaiduConfig = first as BaiduConfig
                var req: ConfigRequest = second as ConfigRequest
                var execService: Executor = third as Executor
                var thirdParam: InitAuthBlock = fourth as InitAuthBlock
                cfg.load(req, execService, thirdParam)
                return
            }
}
