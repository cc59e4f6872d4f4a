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
import app.media.util.DialogHelper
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

/**
 * Runs one of several tasks chosen by taskId. owner, argument and extra are cast to the types that
 * case expects, and a wrong type throws ClassCastException.
 */
class SwitchTask(
    @JvmField val taskId: Int,
    @JvmField val owner: Any?,
    @JvmField val argument: Any?,
    @JvmField val extra: Any?,
) : Runnable {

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

    override fun run() {
        when (taskId) {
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

            1 -> {
                val listenerClass: MultiTypeHandler = owner as MultiTypeHandler
                (listenerClass.target as BackupFlow).scheduleWork(
                    argument as WorkToken,
                    extra as androidx.work.k_2
                )
            }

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

            4 -> {
                val db = owner as AppDatabase
                val tags = db.entryDao().getAll()
                val tags_ = tags.toMutableList()
                val bindTagUuidMap: MutableMap<String, String> = LinkedHashMap()
                // With no tags yet, maxOrder is -1, so the first new tag gets sortNum 0. Each
                // inserted tag takes the next number.
                val maxOrder = tags_.maxByOrNull { tagLab -> (tagLab as TagLab).sortNum }?.sortNum ?: -1
                var start = maxOrder + 1
                val holder = argument as StylePanel
                holder.newItems.filter { holder.selectedValues.contains(it.uuid) }
                    .forEach { newTag ->
                        val oldTag = tags_.firstOrNull { (it.name == newTag.name) }
                        if (oldTag != null) {
                            bindTagUuidMap[newTag.uuid] = oldTag.uuid
                        } else {
                            val cacheOrder = start++
                            val tag_ = newTag.copy(sortNum = cacheOrder, lastUpdateTime = System.currentTimeMillis())
                            db.entryDao().insert(tag_)
                            tags_.add(tag_)
                        }
                    }
                // Selected new uuids whose name already existed are replaced by the existing uuid.
                // distinct drops the duplicates this can create.
                val oldTags = holder.selectedValues.map { bindTagUuidMap[it] ?: it }.distinct()
                val tagPair = Pair(oldTags, tags_)
                (extra as Ref.ObjectRef<Pair<List<String>, List<TagLab>>>).element = tagPair
            }

            5 -> {
                val binding = (owner as SummaryActivity).binding
                binding.iconSeven.layoutParams.apply {
                    if (this is ConstraintLayoutParams) {
                        // The icon keeps a 148:637 width-to-height ratio, so a height of 637 gives
                        // a width of 148. The card margin scales 40/350 of the card width plus
                        // 9dp.
                        width = (binding.iconSeven.height * 148f / 637f).toInt()
                        rightMargin = (binding.cardThree.width * 40f / 350f + AppUtils.dpToPx(9)).toInt()
                    }
                }
                @Suppress("UNCHECKED_CAST") val photos = argument as MutableList<Any>
                com.tencent.mm.opensdk.modelbiz.a_2.s(
                    Thread.currentThread().name,
                    ":",
                    "photoList.size = ${photos.size} binding.cardSummaryFilmContent.height = ${binding.cardThree.height}",
                    "SummaryActivity"
                )
                val measureHeight = binding.cardThree.height
                val filmContent = binding.cardThree
                val holder = extra as SummaryViews
                // With no photos, a single default marker stands in. This keeps the fill loop
                // below from spinning forever on an empty list and keeps the later modulo from
                // dividing by zero.
                if (photos.size == 0) {
                    photos.add(SummaryDefaultMarker())
                }
                filmContent.layoutParams.apply {
                    if (this is ConstraintLayoutParams) {
                        rightMargin = (measureHeight * 98f / 490f).toInt()
                    }
                }
                val photoSize = (measureHeight * 12f / 490f).toInt()
                // Every film strip gets at least 21 cells. For 5 photos, src repeats them to 25
                // and limited keeps 21, giving rows of 7, 7 and 7. For 23 photos the rows are 7, 7
                // and 9, because only the last row takes the remainder.
                val count = max(photos.size, 21)
                val src: MutableList<Any> = mutableListOf()
                while (src.size < count) {
                    src.addAll(photos)
                }
                val limited = src.take(count)
                var startIndex = 0
                val average = count / 3
                val remainder = count % 3
                val moderateList = mutableListOf<List<Any>>()
                (0..2).forEach { rowIndex ->
                    val extra = if (rowIndex < 2) 0 else remainder
                    val endIndex = startIndex + average + extra
                    moderateList.add(limited.subList(startIndex, endIndex))
                    startIndex = endIndex
                }
                // Three rows share the height left after four photoSize gaps. At height 490 this
                // gives photoSize 12 and row height (490 - 48) / 3 = 147.
                val cheight = (measureHeight - photoSize * 4) / 3
                holder.recyclerViewList.forEachIndexed { index, view ->
                    if (index < 3) {
                        val adapter = PhotoAdapter(holder.context, moderateList[index] as List<SummaryMarker>, cheight, photoSize)
                        view.setLayoutManager(LinearLayoutManager(holder.context, LinearLayoutManager.HORIZONTAL, false))
                        view.setAdapter(adapter)
                        view.setLoopingRecyclerViewListener(object : SummaryListener {})
                        if (index == 0 || index == 2) {
                            view.setScrollDirection(true)
                        } else {
                            view.setScrollDirection(false)
                        }
                        view.setVisibility(View.VISIBLE)
                    } else {
                        view.setVisibility(View.GONE)
                    }
                }

                holder.recyclerViewList.forEach {
                    // The start position is the largest multiple of photos.size not above
                    // 1073741823, so each row begins on its first photo far from either end. For 5
                    // photos, 1073741823 % 5 = 3, giving 1073741820. photos always holds at least
                    // one item here, so the modulo never divides by zero.
                    val position = (1073741823 - (1073741823 % photos.size))
                    it.scrollToPosition(position)
                    if (!it.touching) {
                        it.touching = true
                        it.scrollHandler.post(it.autoScrollRunnable)
                    }
                }
            }

            6 -> {
                val interval = AppUtils.dpToPx(40)
                val recyclerView = owner as RecyclerView
                val width = recyclerView.width
                val list = argument as ArrayList<Int>
                // Free width is split into four gaps with a 5dp floor. For width 1080 px, five
                // items and a 120 px interval, this gives (1080 - 600) / 4 = 120.
                val space = (width - list.size * interval) / 4f
                val minSpace = AppUtils.dpToPxFloat(5)
                val step = if (space < minSpace) minSpace else space
                recyclerView.linear(0)
                recyclerView.setup(TimelineStyleLambda(extra as TimeLineDesignActivity, interval + step, recyclerView, 2) as BindingAdapter.(RecyclerView) -> Unit).models = list
            }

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

            8 -> {
                val dao = (owner as WorkDatabase).u()
                val statement = DialogHelper.acquireStatement(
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

            9 -> {
                val cameraSession = owner as CameraSession
                val registry = cameraSession.callbackRegistry
                val callback = extra as androidx.camera.core.impl.CameraCaptureCallback
                (registry.callbacks as HashSet<Any?>).add(callback)
                (registry.executors as ArrayMap<Any?, Executor>).put(callback, argument as Executor)
            }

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

            12 -> {
                val container = owner as RenmeDexGuide
                val request = extra as RequestListener
                Log.d("RequestMonitor", "RequestListener $request done $container")
                // Drops the finished request from the tracker's list. A request that is absent
                // leaves the list unchanged.
                val requests = container.target as MutableList<Any?>
                requests.remove(argument as AsyncResult)
            }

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
    }
}
