// SwitchTask's int-tag branches and members that copy library internals or that nothing reaches,
// moved verbatim out of SwitchTask.kt (which fails on these tags with an error naming this file).
// No call site in src/main/java, stubs/ or pending/ reaches them, so this file stays out of the
// build.
//
package app.dispatch4

import kotlinx.coroutines.launch
import alipay.AlipayPaymentHandler
import android.app.Activity
import android.database.Cursor
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.media.AudioTrack
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import android.util.Rational
import android.view.View
import androidx.camera.core.CameraControl
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.WorkDatabase
import app.ad.DiaryEditorViewModel
import app.ad.EditorLambda
import app.renmedex.RenmeDexGuide
import app.cloud.baidu.BaiduPanGateway
import app.common.util.DataPresenter
import app.diary.model.TagLab
import app.diary.sync.CallbackHub
import app.diary.sync.DiaryDraftSaver
import app.diary.sync.LoadDiaryCoroutine
import app.diary.sync.RestoreDraftCoroutine
import app.diary.sync.SessionTracker
import app.diary.sync.TimelineStyleLambda
import app.media.util.FileMoveUtils
import app.util4.DiaryFileUtils
import app.util5.AppUtils
import app.util6.CommonUtils
import app.util6.MediaUtils
import app.widget.EditorHintView
import app.widget.MetaLayerController
import app.work.foreground.WorkStepRunner
import audio.ExecutorHolder
import com.alipay.sdk.app.PayTask
import com.google.android.gms.internal.measurement.w1_2
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.editor.hint.DiaryEditorHintGuide.Step
import com.lp.diary.time.lock.feature.editor.style.StylePanel
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.lp.diary.time.lock.feature.summary.PhotoAdapter
import com.lp.diary.time.lock.feature.summary.SummaryActivity
import com.lp.diary.time.lock.feature.summary.SummaryDefaultMarker
import com.lp.diary.time.lock.feature.summary.SummaryViews
import com.lp.diary.time.lock.feature.summary.SummaryListener
import com.drake.brv.BindingAdapter
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.lp.diary.time.lock.feature.summary.SummaryMarker
import com.lp.diary.time.lock.feature.timeline.style.TimeLineDesignActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import dbquery.QueryUtils
import emoji.EmojiFontProvider
import emoji.ExecutorCallback
import flash.MeteringResult
import fontloader.FontProviderLoader
import futures.AsyncResult
import futures.Completer
import app.dispatch5.MultiTypeHandler
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams as ConstraintLayoutParams
import metering.MeteringPoints
import scopes.TaskScope
import text.AfCompletionListener
import text.CameraSession
import text.CropRegionSource
import text.DelayedRelease
import text.InitAuthBlock
import text.MeteringController
import text.RequestListener
import text.TimeoutRunnable
import payment.WeChatPaymentHandler
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlin.math.max

// SwitchTask: tag 0, which no call site constructs
private fun SwitchTask.copyTag0(): Any? = when (taskId) {
            0 -> {
                val taskClass = owner as BackupFlow
                val action: AsyncResult = argument as AsyncResult
                val container = extra as CalendarContainerView
                // Reschedule defaults to true when the result future is interrupted or throws.
                var z = true
                try {
                    z = action.delegate.get() as Boolean
                } catch (unused: InterruptedException) {
                    // keeps the default reschedule value
                } catch (unused2: ExecutionException) {
                    // keeps the default reschedule value
                }
                synchronized(taskClass.lock) {
                    val u = DiaryFileUtils.toModel(container.workSpec)
                    val str = u.a

                    // The executor is removed only if the map still holds this container, so a
                    // newer executor registered for the same id stays.
                    if (taskClass.findExecutor(str) == container) {
                        taskClass.removeExecutor(str)
                    }
                    androidx.work.u_2.d().a(BackupFlow.TAG, BackupFlow::class.java.simpleName + " " + str + " executed; reschedule = " + z)
                    // Listeners are notified while holding the lock, in list order.
                    for (emitter in taskClass.listeners as ArrayList<AnalyticsResult>) {
                        emitter.onExecuted(u, z)
                    }
                }
            }
    else -> null
}

// SwitchTask: tag 1, which no call site constructs
private fun SwitchTask.copyTag1(): Any? = when (taskId) {
            1 -> {
                val listenerClass: MultiTypeHandler = owner as MultiTypeHandler
                (listenerClass.target as BackupFlow).scheduleWork(
                    argument as WorkToken,
                    extra as androidx.work.k_2
                )
            }
    else -> null
}

// SwitchTask: tag 2, which no call site constructs
private fun SwitchTask.copyTag2(): Any? = when (taskId) {
            2 -> {
                val alipay = PayTask(owner as Activity)
                val tradeNo = argument as String
                // payV2 blocks until the payment flow returns, so this case must not run on the
                // main thread.
                val alipayResult: Map<String, String> = alipay.payV2(tradeNo, true)

                var resultStatus: String? = null
                for (key in alipayResult.keys) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = alipayResult.get(key)
                    } else if (TextUtils.equals(key, "result")) {
                        val result = alipayResult.get(key)
                    } else if (TextUtils.equals(key, "memo")) {
                        val memo = alipayResult.get(key)
                    }
                }
                // Only resultStatus "9000" counts as paid. Any other value, including a missing
                // key, is logged as a failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    (extra as BaiduPanGateway).refreshPurchaseStatus(tradeNo)
                } else {
                    (extra as BaiduPanGateway).log("支付失败")
                }
            }
    else -> null
}

// SwitchTask: tag 3, which no call site constructs
private fun SwitchTask.copyTag3(): Any? = when (taskId) {
            3 -> {
                val wxapi = owner as IWXAPI
                val req_ = argument as PayReq
                val reqResult = wxapi.sendReq(req_)
                com.tencent.mm.opensdk.modelbiz.a_2.s(
                    Thread.currentThread().name,
                    ":",
                    "sendReq result: $reqResult",
                    "WechatPayManager"
                )

                // When the request cannot be sent, the pending callback is cleared so nothing
                // waits for a reply that never comes.
                if (!reqResult) {
                    WeChatPaymentHandler.pendingCallback = null
                    (extra as BaiduPanGateway).log("拉起微信支付失败")
                }
            }
    else -> null
}

// SwitchTask: tag 7, which no call site constructs
private fun SwitchTask.copyTag7(): Any? = when (taskId) {
            7 -> {
                val provider = owner as FontProviderLoader
                val listener = argument as MediaUtils
                val sourcePool = extra as ThreadPoolExecutor
                // Any failure, including a missing font provider, is reported to the listener and
                // shuts the pool down. On success the pool stays open for the loader.
                try {
                    val bridge = CommonUtils.createFontConfig(provider.context)
                    if (bridge != null) {
                        val emojiProvider = bridge.loader as EmojiFontProvider
                        // The executor is set under the provider's lock before load starts.
                        synchronized(emojiProvider.lock) {
                            emojiProvider.executor = sourcePool
                        }
                        bridge.loader.load(ExecutorCallback(listener, sourcePool))
                    } else {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                } catch (throwable: Throwable) {
                    listener.onLoadFailed(throwable)
                    sourcePool.shutdown()
                }
            }
    else -> null
}

// SwitchTask: tag 8, which no call site constructs
private fun SwitchTask.copyTag8(): Any? = when (taskId) {
            8 -> {
                val dao = (owner as WorkDatabase).u()
                val statement = FileMoveUtils.acquireStatement(
                    1,
                    "SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM workname WHERE name=?)"
                )
                // Rows whose state is 2, 3 or 5 are left out.
                statement.bindString(1, argument as String)
                val database = dao.a_4
                // The query must run off the main thread.
                database.assertNotMainThread()
                val cursor: Cursor = QueryUtils.query(database, statement, false)
                // All ids are read first, and the cursor and statement are released even if
                // reading throws. Cancelling starts only after that.
                val idList = try {
                    val ids = ArrayList<String>(cursor.count)
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getString(0))
                    }
                    ids
                } finally {
                    cursor.close()
                    statement.release()
                }
                for (id in idList) {
                    WorkStepRunner.cancel(extra as SummaryIndex, id)
                }
            }
    else -> null
}

// SwitchTask: tag 9, which no call site constructs
private fun SwitchTask.copyTag9(): Any? = when (taskId) {
            9 -> {
                val cameraSession = owner as CameraSession
                val registry = cameraSession.callbackRegistry
                val callback = extra as androidx.camera.core.impl.CameraCaptureCallback
                (registry.callbacks as HashSet<Any?>).add(callback)
                (registry.executors as ArrayMap<Any?, Executor>).put(callback, argument as Executor)
            }
    else -> null
}

// SwitchTask: tag 10, which no call site constructs
private fun SwitchTask.copyTag10(): Any? = when (taskId) {
            10 -> {
                val taskClass = owner as InitAuthBlock
                w1_2.k(
                    "Camera2CapturePipeline",
                    "ScreenFlashTask#preCapture: invoking applyScreenFlashUi"
                )
                val currentTimeMillis = System.currentTimeMillis()
                // The flash expires 3 s after now, so a start at 1000 ms expires at 4000 ms.
                val expiration = TimeUnit.SECONDS.toMillis(3L) + currentTimeMillis
                val callbackSource = (argument as AtomicReference<*>).get() as MeteringResult?
                taskClass.flashController.applyScreenFlash(expiration, callbackSource)
                (extra as Completer).set(null)
            }
    else -> null
}

// SwitchTask: tag 11, which no call site constructs
private fun SwitchTask.copyTag11(): Any? = when (taskId) {
            11 -> {
                val fragment = owner as MeteringController
                val completer = argument as Completer
                val input = extra as MeteringPoints
                // Requests on an inactive camera fail at once and change no state.
                if (!fragment.active) {
                    completer.setException(CameraControl.OperationCanceledException("Camera is not active."))
                } else {
                    val cropRegion: Rect = (fragment.camera.sensor.provider as CropRegionSource).cropRect()
                    // Without a set aspect ratio, the crop rectangle's own width:height is used.
                    val rational: Rational = fragment.aspectRatio ?: run {
                        val sensorRect = (fragment.camera.sensor.provider as CropRegionSource).cropRect()
                        Rational(sensorRect.width(), sensorRect.height())
                    }
                    val maxAf = fragment.camera.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) as Int?
                    val afRegions = fragment.buildRegions(input.afPoints as List<Any>, maxAf ?: 0, rational, cropRegion, 1)
                    val maxAe = fragment.camera.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) as Int?
                    val meteringRegionsAeList = fragment.buildRegions(input.aePoints as List<Any>, maxAe ?: 0, rational, cropRegion, 2)
                    val maxAwb = fragment.camera.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB) as Int?
                    val meteringRegionsAwbList = fragment.buildRegions(input.awbPoints as List<Any>, maxAwb ?: 0, rational, cropRegion, 4)
                    // When the camera supports none of the requested AF, AE or AWB regions, the
                    // request fails. A missing max-regions key counts as 0.
                    if (afRegions.isEmpty() && meteringRegionsAeList.isEmpty() && meteringRegionsAwbList.isEmpty()) {
                        completer.setException(IllegalArgumentException("None of the specified AF/AE/AWB MeteringPoints is supported on this camera."))
                    } else {
                        (fragment.camera.callbacks.listenerSet as HashSet<Any?>).remove(fragment.afListener)
                        // A pending focus or exposure request is failed with
                        // OperationCanceledException before the new completer takes its place, so
                        // no earlier caller waits forever.
                        val previousAf = fragment.afCompleter
                        if (previousAf != null) {
                            previousAf.setException(CameraControl.OperationCanceledException("Cancelled by another startFocusAndMetering()"))
                            fragment.afCompleter = null
                        }
                        (fragment.camera.callbacks.listenerSet as HashSet<Any?>).remove(fragment.aeListener)
                        val previousAe = fragment.aeCompleter
                        if (previousAe != null) {
                            previousAe.setException(CameraControl.OperationCanceledException("Cancelled by another startFocusAndMetering()"))
                            fragment.aeCompleter = null
                        }
                        val autoCancel = fragment.afTimeoutFuture
                        if (autoCancel != null) {
                            autoCancel.cancel(true)
                            fragment.afTimeoutFuture = null
                        }
                        fragment.afCompleter = completer
                        val afMeteringRegions = afRegions.toTypedArray()
                        val aeMeteringRegions = meteringRegionsAeList.toTypedArray()
                        val awbMeteringRegions = meteringRegionsAwbList.toTypedArray()
                        val camera = fragment.camera
                        (camera.callbacks.listenerSet as HashSet<Any?>).remove(fragment.afListener)
                        val pendingAutoCancel = fragment.afTimeoutFuture
                        if (pendingAutoCancel != null) {
                            pendingAutoCancel.cancel(true)
                            fragment.afTimeoutFuture = null
                        }
                        val pendingTimeout = fragment.aeTimeoutFuture
                        if (pendingTimeout != null) {
                            pendingTimeout.cancel(true)
                            fragment.aeTimeoutFuture = null
                        }
                        fragment.afRegions = afMeteringRegions
                        fragment.aeRegions = aeMeteringRegions
                        fragment.awbRegions = awbMeteringRegions
                        val state: Long
                        if (afMeteringRegions.size > 0) {
                            fragment.afActive = true
                            fragment.passive = false
                            fragment.awbActive = false
                            // The timestamp is taken before triggerAf, so the listener's start
                            // point comes before the trigger request.
                            state = camera.currentTimestamp()
                            fragment.triggerAf(true)
                        } else {
                            fragment.afActive = false
                            fragment.passive = true
                            fragment.awbActive = false
                            state = camera.currentTimestamp()
                        }
                        fragment.stateCounter = 0
                        val isAfAuto = camera.readIntSetting(1) == 1
                        val afListener = AfCompletionListener(fragment, isAfAuto, state)
                        fragment.afListener = afListener
                        camera.submitListener(afListener)
                        // Every call bumps requestCounter and hands the new id to both timeout
                        // runnables, which lets each timeout be tied to the request that scheduled
                        // it.
                        val requestId = fragment.requestCounter + 1L
                        fragment.requestCounter = requestId
                        val timeoutTask = TimeoutRunnable(0, requestId, fragment)
                        val unit = TimeUnit.MILLISECONDS
                        val scheduler = fragment.scheduler
                        // This 5000 ms timeout is always scheduled. The second one is scheduled
                        // only when timeoutMillis is positive, so 0 or a negative value adds none.
                        fragment.aeTimeoutFuture = scheduler.schedule(timeoutTask, 5000L, unit)
                        val b: Long = input.timeoutMillis
                        if (b > 0L) {
                            fragment.afTimeoutFuture = scheduler.schedule(
                                TimeoutRunnable(1, requestId, fragment),
                                b,
                                unit
                            )
                        }
                    }
                }
            }
    else -> null
}

// SwitchTask: tag 12, which no call site constructs
private fun SwitchTask.copyTag12(): Any? = when (taskId) {
            12 -> {
                val container = owner as RenmeDexGuide
                val request = extra as RequestListener
                Log.d("RequestMonitor", "RequestListener $request done $container")
                // Drops the finished request from the tracker's list. A request that is absent
                // leaves the list unchanged.
                val requests = container.target as MutableList<Any?>
                requests.remove(argument as AsyncResult)
            }
    else -> null
}

// SwitchTask: tag 13, which no call site constructs
private fun SwitchTask.copyTag13(): Any? = when (taskId) {
            13 -> {
                val ctx: DiaryEditorActivity = owner as DiaryEditorActivity
                val savedInstanceState: Bundle? = argument as Bundle?
                val sessionUuid: String = extra as String
                ctx.updateEditorChrome()
                val saveController: DataPresenter = ctx.getPresenter()
                (saveController.editor as RichTextEditorView).listeners.add(CallbackHub(0, saveController))
                val saveController2: DiaryDraftSaver = ctx.getSaveController()
                val noteId: Int = ctx.noteId
                val topics = ctx.topicAttachments
                val forEditTemplate = ctx.forEditTemplate
                val uuid: String? = ctx.templateUuid
                val isEdit: Boolean = !ctx.isPreview
                val hasSavedState: Boolean = savedInstanceState != null
                val notebookUuid: String? = ctx.intent.getStringExtra("notebook_uuid")
                val onDone = EditorLambda(ctx, 1)
                // These activity values are overwritten by the draft's values when a draft exists.
                saveController2.forEditTemplate = forEditTemplate
                saveController2.templateUuid = uuid
                saveController2.isEdit = isEdit
                saveController2.restored = false
                com.tencent.mm.opensdk.modelbiz.a_2.s(
                    Thread.currentThread().name,
                    ":",
                    "restoreData noteId:$noteId",
                    "SaveTaskQueueManager"
                )
                val viewModel = saveController2.viewModel as DiaryEditorViewModel
                val draft = viewModel.draft
                // A draft held by the view model wins over noteId. noteId -1 with no draft starts
                // a new diary restored from saved state.
                if (draft != null) {
                    saveController2.draftId = draft.draftId
                    viewModel.setDraftId(saveController2.draftId)
                    // Copies keep later edits from changing the draft's own objects.
                    saveController2.originalDiary = draft.originalDiary?.copy()
                    saveController2.editingDiary = draft.editingDiary.copy()
                    saveController2.originalTemplate = draft.originalTemplate?.copy()
                    saveController2.editingTemplate = draft.editingTemplate?.copy()
                    saveController2.isNew = draft.isNew
                    saveController2.forEditTemplate = draft.forEditTemplate
                    saveController2.templateUuid = draft.templateUuid
                    saveController2.isEdit = draft.isEdit
                    saveController2.mediaFiles.clear()
                    saveController2.mediaFiles.addAll(draft.mediaPaths.map { File(it) })
                    saveController2.audioFiles.clear()
                    saveController2.audioFiles.addAll(draft.audioPaths.map { File(it) })
                    saveController2.lastRestoreTime = System.currentTimeMillis()
                    SessionTracker.track(saveController2.draftId)
                    val richContent = draft.editingDiary.richContent
                    saveController2.applyContent(draft.editingDiary, richContent)
                    val background = android.support.v4.media.session.a_2.i(draft.editingDiary.bgId)
                    if (background != null) {
                        (saveController2.viewModel as DiaryEditorViewModel).background.setValue(background)
                    }
                    // restored is set before the toolbar update, and the toolbar shows no changes
                    // only when neither text nor media differ.
                    saveController2.restored = true
                    (saveController2.viewModel as DiaryEditorViewModel).toolbarState.update(
                        saveController2.buildDiary(),
                        saveController2.isNew,
                        !saveController2.hasTextChanges() && !saveController2.hasMediaChanges(),
                        saveController2.activity as androidx.appcompat.app.AppCompatActivity
                    )
                    onDone.invoke()
                    (saveController2.viewModel as DiaryEditorViewModel).editTime.setValue(System.currentTimeMillis())
                } else if (noteId != -1) {
                    (saveController2.scope as TaskScope).launch(kotlinx.coroutines.Dispatchers.IO, block = LoadDiaryCoroutine(noteId, saveController2, onDone, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
                } else {
                    saveController2.isNew = true
                    (saveController2.scope as TaskScope).launch(kotlinx.coroutines.Dispatchers.IO, block = RestoreDraftCoroutine(hasSavedState, saveController2, sessionUuid, uuid, onDone, topics, notebookUuid, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
                }
            }
    else -> null
}

// SwitchTask: tag 14, which no call site constructs
private fun SwitchTask.copyTag14(): Any? = when (taskId) {
            14 -> {
                val taskClass = owner as AudioTrack
                val handler = argument as Handler
                val quitReferenceHint = extra as androidx.media3.common.util.l_2
                // The finally block still posts the release and decrements the count when flush or
                // release throws.
                try {
                    taskClass.flush()
                    taskClass.release()
                } finally {
                    // The release is posted only while the handler's thread is alive.
                    if (handler.looper.thread.isAlive) {
                        handler.post(DelayedRelease(15, quitReferenceHint))
                    }
                    synchronized(ExecutorHolder.lock) {
                        // the shared release executor is shut down once no release is pending
                        if (--ExecutorHolder.pendingReleaseCount == 0) {
                            ExecutorHolder.releaseExecutor!!.shutdown()
                            ExecutorHolder.releaseExecutor = null
                        }
                    }
                }
            }
    else -> null
}

// SwitchTask: tag else, which no call site constructs
private fun SwitchTask.copyTagelse(): Any? = when (taskId) {
            else -> {
                val captureDialogFragment = owner as MetaLayerController
                val args: Step? = argument as Step?
                val uuid = extra as EditorHintView
                // The hint advances only while showing and only for the step currently on screen,
                // so a repeated or stale callback cannot skip a layer.
                if (captureDialogFragment.showPending &&
                    captureDialogFragment.targetViews.getOrNull(captureDialogFragment.layerType) == args
                ) {
                    captureDialogFragment.layerType += 1
                    // Moving past the last target view dismisses the dialog.
                    if (captureDialogFragment.layerType >= captureDialogFragment.targetViews.size) {
                        captureDialogFragment.dismissDialog()
                    } else {
                        uuid.bindStep()
                    }
                }
            }
}

// Members of SwitchTask moved verbatim; nothing reaches them
private class SwitchTaskCopies(val taskId: Int, val owner: Any?, val argument: Any?, val extra: Any?) {
    /**
     * Task 12. Note the order: the request goes in argument and the listener in extra.
     */
    constructor(tracker: RenmeDexGuide, listener: RequestListener, request: AsyncResult) :
        this(12, tracker, request, listener)

    /**
     * Task 2, with orderInfo as argument and callback as extra.
     */
    constructor(activity: Activity, orderInfo: String, handler: AlipayPaymentHandler, callback: BaiduPanGateway) :
        this(2, activity, orderInfo, callback)

}
