// MultiTypeHandler's int-tag branches and members that copy library internals or that nothing
// reaches, moved verbatim out of MultiTypeHandler.kt (which fails on these tags with an error
// naming this file). No call site in src/main/java, stubs/ or pending/ reaches them, so this file
// stays out of the build.
//
package app.dispatch5

import kotlinx.coroutines.launch
import android.app.Activity
import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.FrameLayout
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedOutputSizeQuirk
import androidx.camera.core.impl.B0_2
import androidx.camera.core.impl.C0
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.L0_2
import androidx.camera.core.impl.O0
import androidx.camera.core.impl.m_2
import androidx.camera.core.internal.compat.quirk.ImageCaptureFailedForSpecificCombinationQuirk
import androidx.camera.core.internal.compat.quirk.PreviewGreenTintQuirk
import androidx.paging.I0_2
import androidx.paging.g0_2
import app.analytics.AnalyticsEventReceiver
import app.bridge2.DiaryDao
import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks
import app.cameraimpl.CameraInstance
import app.cameraimpl.SessionHolder
import app.common.util.AppContextProvider
import app.data.SyncErrorRecorder
import app.debug.StackTraceFilter
import app.diary.importer.NotebookImportUtils
import app.diary.util2.DiaryUtils
import app.dispatch2.TaggedDispatcher
import app.dispatch3.DispatchingCallback
import androidx.work.impl.Processor as DatabaseHolder
import app.dispatch4.WorkSpecId
import app.events.HandlerEventListener
import app.futures.ErrorListener
import app.io.WrappedOutputStream
import com.lp.diary.time.lock.feature.location.DeviceLocationProvider
import layout.PreferenceFactory as LogUtils
import app.media.preview.MaxHeightListLayout
import app.notebook.ui.SafeInvokeAction
import app.pager.PageSource
import app.panel.DelayedRefreshCoroutine
import app.panel.PanelActionHandler
import app.panel.RichTextPanel
import app.permission.PermissionResultCallback
import app.progress.ProgressSteps
import app.progress2.ProgressDetail
import app.progress2.ProgressListener
import app.reporting.ProgressForwarder
import app.calveno.ItemGroup
import app.calveno.CalveNoItemView
import app.calveno.CalveNoListLayoutView
import app.calveno.binding.GroupBinding
import app.shared.ActionHolder
import app.common2.FallbackProvider
import app.taskexec.WorkTaskExecutor
import app.tasks.DispatchRunnable
import app.texture.CustomHomeBgParam
import com.lp.common.uimodule.switcher.SwitchButton.OnCheckedChangeListener as SwitchToggleListener
import app.util.Helpers
import app.util7.AppUtils
import app.util7.BitmapCache2
import app.util7.CameraStateError
import androidx.core.view.WindowInsetsCompat as RestoreFiles
import androidx.core.view.OnApplyWindowInsetsListener as ViewListener
import app.wrap.CallbackHolder
import app.wrap.LiteralSplitter
import camera.CameraInitializer
import collections.CollectionUtils2
import com.airbnb.lottie.k_2
import com.alipay.android.phone.mrpc.core.ab_2
import com.alipay.android.phone.mrpc.core.h_2
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService
import com.alipay.tscenter.biz.rpc.report.general.DataReportService
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.O_2
import com.google.android.gms.internal.measurement.w1_2
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import com.google.api.client.util.StreamingContent
import com.google.common.collect.ImmutableList
import com.google.common.reflect.L_2
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.data.cloud.CloudSwitchTask
import com.lp.diary.time.lock.feature.editor.style.DiaryScreen
import com.lp.diary.time.lock.feature.editor.style.LocationPickerPanel
import com.lp.diary.time.lock.feature.sync.SyncWorker
import com.lp.diary.time.lock.feature.timeline.TimelineFlow
import com.luck.picture.lib.entity.LocalMedia
import com.ns.yc.yccustomtextlib.edit.parser.ViewType
import richeditor.view.HyperTextEditorView
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import kotlin.jvm.internal.Ref

// Members of MultiTypeHandler moved verbatim; nothing reaches them
private class MultiTypeHandlerCopies(val type: Int, var target: Any?, var delegate: Any?) {
    /**
     * Only existing keys are replaced, and unknown keys are ignored. The new entry keeps the
     * previous e and f flags, and LinkedHashMap keeps the key's original position.
     */
    fun updateUseCase(str: String, sessionConfig: C0, useCaseConfig: O0, spec: m_2, list: List<*>) {
        val map = this.delegate as LinkedHashMap<String, L0_2>
        if (!map.containsKey(str)) {
            return
        }
        val info = L0_2(sessionConfig, useCaseConfig, spec, list)
        val previous = map[str]
        info.e = previous!!.e
        info.f = previous.f
        map[str] = info
    }

    fun enqueueWorkSpec(workSpecId: WorkSpecId, i: Int) {
        val task = com.google.android.material.bottomappbar.e_2(this.target as DatabaseHolder, workSpecId, false, i)
        (this.delegate as WorkTaskExecutor).execute(task)
    }

    fun isUseCaseActive(str: String): Boolean {
        val map = this.delegate as LinkedHashMap<String, L0_2>
        return if (map.containsKey(str)) {
            map[str]!!.e
        } else false
    }

    fun buildActiveAttachState(): B0_2 {
        val b0_ = B0_2()
        val list = ArrayList<String>()
        for ((key, info) in (this.delegate as LinkedHashMap<String, L0_2>)) {
            // "Active and attached" needs both f and e. The all-use-case variant below checks e
            // alone.
            if (info.f && info.e) {
                b0_.a(info.a)
                list.add(key)
            }
        }
        val tag = "UseCaseAttachState"
        val str = target as String?
        w1_2.k(tag, "Active and attached use case: $list for camera: $str")
        return b0_
    }

    fun buildAllAttachState(): B0_2 {
        val b0_ = B0_2()
        val list = ArrayList<String>()
        for ((key, info) in (this.delegate as LinkedHashMap<String, L0_2>)) {
            if (info.e) {
                b0_.a(info.a)
                list.add(key)
            }
        }
        val tag = "UseCaseAttachState"
        val str = target as String?
        w1_2.k(tag, "All use case: $list for camera: $str")
        return b0_
    }

    fun getActiveUseCases(): Collection<*> {
        // Returns a read-only view over a fresh list, so later map changes do not show in it.
        val arrayList = ArrayList<Any?>()
        for (info in (this.delegate as LinkedHashMap<String, L0_2>).values) {
            if (info.e) {
                arrayList.add(info.a)
            }
        }
        return Collections.unmodifiableCollection(arrayList)
    }

    fun getActiveUseCaseConfigs(): Collection<*> {
        val arrayList = ArrayList<Any?>()
        for (info in (this.delegate as LinkedHashMap<String, L0_2>).values) {
            if (info.e) {
                arrayList.add(info.b)
            }
        }
        return Collections.unmodifiableCollection(arrayList)
    }

    fun onAnalyticsEvent(id: Int, bundle: Bundle) {
        val locale = Locale.US
        val message = "Analytics listener received message. ID: $id, Extras: $bundle"
        // Priority 2 is Log.VERBOSE, so the message is built every time but printed only when
        // verbose logging is on for this tag.
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", message, null)
        }
        val eventName = bundle.getString("name")
        // Events without a name are dropped. A missing params bundle is treated as empty, so
        // routing still works.
        if (eventName != null) {
            var bundle2 = bundle.getBundle("params")
            if (bundle2 == null) {
                bundle2 = Bundle()
            }
            // Events whose params carry "_o" equal to "clx" go to target, and all others go to
            // delegate. Either receiver may be null, and then the event is dropped.
            val handler: AnalyticsEventReceiver? = if (("clx" == bundle2.getString("_o"))) {
                (this.target as L_2?)
            } else {
                (this.delegate as TaggedDispatcher?)
            }
            handler?.onEvent(bundle2, eventName)
        }
    }

    /**
     * Both RPC services are created from the same parameters, so they share the one url. type
     * stays 0.
     */
    constructor(context: Context, url: String) : this(0, null, null) {
        this.target = null
        this.delegate = null
        val rpcParams = ab_2()
        rpcParams.a(url)
        val rpcClient = h_2(context)
        val bugService = rpcClient.a(BugTrackMessageService::class.java, rpcParams) as BugTrackMessageService
        this.target = bugService
        val dataService = rpcClient.a(DataReportService::class.java, rpcParams) as DataReportService
        this.delegate = dataService
    }

    constructor(delegate: AppMeasurementDynamiteService, target: O_2) : this(23, target, delegate) {
        this.delegate = delegate
        this.target = target
    }

    /**
     * target becomes an empty set only after the listener has been registered with the holder.
     */
    constructor(target: CallbackHolder, delegate: MultiTypeHandler) : this(1, null, delegate) {
        this.delegate = delegate
        target.addEventListener(HandlerEventListener(this))
        this.target = HashSet<Any>()
    }

    constructor(target: StreamingContent, delegate: ActionHolder) : this(19, target, delegate) {
        this.target = target
        this.delegate = delegate
    }

    constructor(target: DatabaseHolder, delegate: WorkTaskExecutor) : this(13, target, delegate) {
        this.target = target
        this.delegate = delegate
    }

}

// MultiTypeHandler: tag else, which no call site constructs
private fun MultiTypeHandler.copyTagelse(progress: Float): Any? = when (type) {
            else -> {
                // Here progress fills step 0 of the worker's steps, and the whole step set is
                // reported together with the error recorder.
                val syncWorker = this.target as SyncWorker
                syncWorker.progressSteps.setStepProgress(progress, 0)
                syncWorker.reportProgress(syncWorker.progressSteps, this.delegate as SyncErrorRecorder, null)
            }
}

// Members of MultiTypeHandler moved verbatim; nothing reaches them
private class MultiTypeHandlerCopies2(val type: Int, var target: Any?, var delegate: Any?) {
    /**
     * An empty needRequestPermissions list means everything was granted and runs target. Otherwise
     * delegate runs.
     */
    override fun onNotificationPermissionResult(permissions: ArrayList<*>, needRequestPermissions: ArrayList<*>) {
        if (needRequestPermissions.isEmpty()) {
            LogUtils.log(Thread.currentThread().name, ":通知授权成功", "NotificationPermission")
            (this.target as SafeInvokeAction).invoke()
        } else {
            Log.w("NotificationPermission", Thread.currentThread().name + ":⚠️ 用户拒绝了通知权限")
            (this.delegate as SafeInvokeAction).invoke()
        }
    }

    override fun onResult(result: Any?) {
        when (this.type) {
            11 -> {
                // Fails when the result code is 3, the case the message reports as a surface
                // provided twice.
                AppUtils.checkState("Unexpected result from SurfaceRequest. Surface was provided twice.", (result as BitmapCache2).resultCode != 3)
                w1_2.k("TextureViewImpl", "SurfaceTexture about to manually be destroyed")
                (this.target as SurfaceTexture).release()
                // The owner's pendingRelease is cleared after the texture has been released.
                val owner = (this.delegate as CustomHomeBgParam).owner
                if (owner.pendingRelease != null) {
                    owner.pendingRelease = null
                }
            }
            else -> {
                // Moves internalState from 10 to 11 only while the tracker reports state 2. Any
                // other combination is left as it is.
                if ((this.delegate as CameraInstance).stateTracker.currentState() == 2 && (this.delegate as CameraInstance).internalState == 10) {
                    (this.delegate as CameraInstance).setInternalState(11)
                }
            }
        }
    }

    @Throws(IOException::class)
    override fun writeTo(outputStream: OutputStream) {
        val bufferedStream = WrappedOutputStream(outputStream)
        val gZIPOutputStream = GZIPOutputStream(bufferedStream)
        (this.target as StreamingContent).writeTo(gZIPOutputStream)
        gZIPOutputStream.close()
    }

    /**
     * Traces of 1024 elements or fewer come back untouched. Longer ones go to the first filter in
     * target, then to the fallback in delegate if still over 1024.
     */
    override fun filterStackTrace(elements: Array<StackTraceElement?>): Array<StackTraceElement?> {
        var currentElements = elements
        if (currentElements.size <= 1024) {
            return currentElements
        }
        val array = this.target as Array<StackTraceFilter>
        // This loop visits only index 0, so target needs at least one filter.
        for (i in 0 until 1) {
            val filter: StackTraceFilter = array[i]
            if (currentElements.size <= 1024) {
                break
            }
            currentElements = filter.filterStackTrace(elements)
        }
        return if (currentElements.size > 1024) (this.delegate as FallbackProvider).filterStackTrace(currentElements) else currentElements
    }

    override fun onError(throwable: Throwable) {
        when (this.type) {
            // Type 11 turns every failure into an exception instead of handling it.
            11 -> throw IllegalStateException("SurfaceReleaseFuture did not complete nicely.", throwable)
            else -> {
                // A closed surface is reported to the use case that owns it, posted on the
                // executor, and not treated as a configure failure. The method returns whether or
                // not an owner or listener is found.
                if (throwable is DeferrableSurface.SurfaceClosedException) {
                    val camera = this.delegate as CameraInstance
                    val deferrableSurface = throwable.deferrableSurface
                    // Find the session config that owns the closed surface
                    var surfaceUseCase: C0? = null
                    for (config in camera.useCaseAttachState.getActiveUseCases() as Collection<C0>) {
                        if (config.b().contains(deferrableSurface)) {
                            surfaceUseCase = config
                            break
                        }
                    }
                    if (surfaceUseCase != null) {
                        val executor = D1_2.v()
                        val errorListener = surfaceUseCase.f
                        if (errorListener != null) {
                            camera.logDebug("Posting surface closed", Throwable())
                            executor.execute(DispatchRunnable(errorListener, 8, surfaceUseCase))
                            return
                        }
                    }
                    return
                }
                // Cancellation is only logged. It does not change camera state or reset the
                // session.
                if (throwable is CancellationException) {
                    (this.delegate as CameraInstance).logDebug("Unable to configure camera cancelled", null)
                } else {
                    // The error state is recorded only while internalState is 10.
                    if ((this.delegate as CameraInstance).internalState == 10) {
                        (this.delegate as CameraInstance).updateState(10, CameraStateError(4, throwable), true)
                    }
                    w1_2.o("Camera2CameraImpl", "Unable to configure camera " + (this.delegate as CameraInstance), throwable)
                    val camera = this.delegate as CameraInstance
                    // Identity check. The session is reset only if the camera still uses the
                    // session this handler was created with.
                    if (camera.captureSession === (this.target as SessionHolder?)) {
                        camera.resetCaptureSession()
                    }
                }
            }
        }
    }

}

// Members of MultiTypeHandler moved verbatim; nothing reaches them
private class MultiTypeHandlerCopies3(val type: Int, var target: Any?, var delegate: Any?) {
    fun uptimeMicros(): Long {
        // The nanosecond clock is truncated to microseconds before it is passed on. For example,
        // 1,500 ns becomes 1 µs.
        return (this.target as DispatchingCallback).apply(TimeUnit.NANOSECONDS.toMicros(System.nanoTime())) as Long
    }

    fun elapsedRealtimeMicros(): Long {
        return (this.target as DispatchingCallback).apply(TimeUnit.NANOSECONDS.toMicros(SystemClock.elapsedRealtimeNanos())) as Long
    }

}

// Members of MultiTypeHandler moved verbatim; nothing reaches them
private class MultiTypeHandlerCopies4(val type: Int, var target: Any?, var delegate: Any?) {
    override fun toString(): String {
        return if (this.type == 8) {
            Helpers.concatAll("LangSysRecord[langSysTag=", this.target as String?, "]")
        } else {
            super.toString()
        }
    }

}
