// DispatchRunnable's int-tag branches of the app's own code that no call site constructs, moved
// verbatim out of DispatchRunnable.kt (which fails on these tags with an error naming this file).
// They need classes or members that exist nowhere, and nothing in src/main/java, stubs/ or pending/
// constructs DispatchRunnable with these tags, so this file stays out of the build.
//
package app.callbacks

import kotlinx.coroutines.launch
import garrofen.client.AbstractPermissionHelper
import garrofen.client.GarroFenGateway
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Trace
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import app.backup2.LocalBackupEvent
import app.backup2.LocalBackupRun
import app.backup2.LocalBackupState
import app.cloud.baidu.BaiduPanGateway
import app.dialog4.DismissListener
import app.ui.click.ClickDispatcher
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lp.channel.china.pay.ChinaPurchaseManager
import com.lp.channel.china.pay.PaymentMethodClickListener
import com.lp.channel.china.pay.R
import com.lp.common.core.bean.WHSize
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupStatus
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.lp.diary.time.lock.feature.timeline.style.TimeLineDesignActivity
import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageLayoutView
import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageView
import com.ns.yc.yccustomtextlib.edit.feature.video.RichVideoLayoutView
import contexts.ContextUtils
import contract.PageSource
import app.diary.sync.CallbackHub
import app.diary.sync.DiaryDraftSaver
import diarysave.RestoreCachedDiaryJob
import app.util5.AppUtils.Companion as DisplayUtils
import files.FileUtils
import function.Block
import futures.ResultCompleter
import futures.ResultFuture
import imageutils.ImageSizeUtils
import lifecycle.ActivityLifecycleMonitor
import logging.LogText
import state.EditorSession
import state.EventLiveData
import trace.TraceStatus
import video.VideoUtils
import java.io.File
import kotlin.Pair
import kotlin.jvm.internal.Ref

// DispatchRunnable: tag 0, which no call site constructs
private fun DispatchRunnable.copyTag0(): Any? = when (kind) {
            0 -> {
                val controller = first as DiaryEditorController
                val session = second as EditorSession
                val saver = third as DiaryDraftSaver
                val diary = fourth as Diary
                val callback = fifth as RestoreCallback
                // Only restore while the session that scheduled this is still the active one.
                if (controller.activeSession === session) {
                    (saver.editorView as RichTextEditorView).listeners.add(CallbackHub(0, saver))
                    val onRestored = DiaryRestoreAction(controller, saver, diary, callback, 0)
                    // Clears the saver's scheduled, pending, running and changed markers before
                    // the restore job starts, so the restore begins with no earlier save recorded
                    // as outstanding.
                    saver.saveScheduled = false
                    saver.pendingSave = null
                    saver.saveRunning = false
                    saver.contentChanged = false
                    val content = "restoreDataFromCachedDiary diaryId:" + diary.id
                    com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, "SaveTaskQueueManager")
                    // The restore runs on the IO dispatcher in the saver's scope. onRestored is
                    // handed to the job to run once the cached diary has been applied.
                    saver.scope.launch(kotlinx.coroutines.Dispatchers.IO, block = RestoreCachedDiaryJob(saver, diary, onRestored, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
                }
            }
    else -> null
}

// DispatchRunnable: tag 2, which no call site constructs
private fun DispatchRunnable.copyTag2(): Any? = when (kind) {
            2 -> {
                val label = second as String
                val block = third as Block
                val liveData = fourth as MutableLiveData<Any>
                val completer = fifth as ResultCompleter<Any>
                // The flag is read once, so beginSection and endSection stay paired even if
                // tracing is switched during the block.
                val tracing = TraceStatus.isEnabled()
                try {
                    if (tracing) {
                        Trace.beginSection(com.google.android.gms.internal.measurement.x1_2.y(label))
                    }
                    // Any Throwable from the block is reported through both liveData and completer
                    // instead of being rethrown. The finally still closes the trace section.
                    try {
                        block.invoke()
                        val success = androidx.work.y_2.b
                        // postValue is used because this may run off the main thread. The same
                        // success value goes to the observer and the completer.
                        liveData.postValue(success)
                        completer.complete(success)
                    } catch (e: Throwable) {
                        liveData.postValue(androidx.work.w_2(e))
                        completer.fail(e)
                    }
                } finally {
                    if (tracing) {
                        Trace.endSection()
                    }
                }
            }
    else -> null
}

// DispatchRunnable: tag 3, which no call site constructs
private fun DispatchRunnable.copyTag3(): Any? = when (kind) {
            3 -> {
                val context = first as Activity
                val purchaseManager = second as ChinaPurchaseManager
                val purchaseCallback = third as BaiduPanGateway
                val userId = fourth as String
                val productId = fifth as String
                try {
                    // Any exception while building or showing the sheet ends the flow through
                    // purchaseCallback.cancel(), so no path leaves the purchase unresolved.
                    val sheetDialog = BottomSheetDialog(context)
                    val view = LayoutInflater.from(context).inflate(R.layout.layout_chinese_pay, null)
                    sheetDialog.setContentView(view)
                    (view.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)

                    // 支付宝支付
                    view.findViewById<View>(R.id.viewAliPayArea).setOnClickListener(
                        PaymentMethodClickListener(
                            sheetDialog, purchaseManager, context, userId, productId, purchaseCallback, 0))
                    // 微信支付
                    view.findViewById<View>(R.id.wechatPayArea).setOnClickListener(
                        PaymentMethodClickListener(
                            sheetDialog, purchaseManager, context, userId, productId, purchaseCallback, 1))
                    // 取消
                    view.findViewById<View>(R.id.viewCancel).setOnClickListener(ClickDispatcher(sheetDialog, 15, purchaseCallback))
                    // Dismissing by back press or an outside tap reaches the same callback as the
                    // cancel button.
                    sheetDialog.setOnCancelListener(DismissListener(1, purchaseCallback))
                    sheetDialog.show()
                } catch (e: Exception) {
                    val content = LogText.concatChecked("弹出支付方式选择失败: ", e.message, "content")
                    LogText.log(Thread.currentThread().name, ":", content, " localizedMessage:null", "ChinaPurchaseManager")
                    purchaseCallback.cancel()
                }
            }
    else -> null
}

// DispatchRunnable: tag 5, which no call site constructs
private fun DispatchRunnable.copyTag5(): Any? = when (kind) {
            5 -> {
                val originSize = second as WHSize
                val path = first as String
                val size = ImageSizeUtils.getDisplaySize(originSize.width, originSize.height, path)
                val layoutView = third as RichVideoLayoutView
                layoutView.videoSize = Pair(size.width, size.height)
                val ratio = size.width.toFloat() / size.height
                val calculator = layoutView.sizeCalculator
                val imageView = fifth as RichImageView
                val container: View = fourth as ConstraintLayout
                val limited = if (calculator != null) {
                    layoutView.limitSize(calculator.calculate(Pair(size.width, size.height), container.width), container.width)
                } else {
                    // Landscape media fills the width, portrait media takes three quarters of it.
                    val base = if (ratio > 1f) {
                        val width = container.width.toFloat()
                        Pair(width.toInt(), (width / ratio).toInt())
                    } else {
                        val width = container.width.toFloat() * 3 / 4f
                        Pair(width.toInt(), (width / ratio).toInt())
                    }
                    layoutView.limitSize(base, container.width)
                }
                (imageView.layoutParams as ConstraintLayout.LayoutParams).width = limited.first
                (imageView.layoutParams as ConstraintLayout.LayoutParams).height = limited.second
                val activity = ContextUtils.findActivity(layoutView.context)
                if (activity != null && !activity.isFinishing) {
                    // Same sizing as the image case. The only difference is that the load options
                    // also take a frame derived from the video file.
                    val options = com.bumptech.glide.request.RequestOptions().frame(VideoUtils.frameOf(path)).transform(com.bumptech.glide.load.resource.bitmap.CenterCrop(), com.bumptech.glide.load.resource.bitmap.RoundedCorners(DisplayUtils.dpToPx(10)))
                    com.bumptech.glide.Glide.with(activity.applicationContext).load(path).apply(options)
                        .signature(com.bumptech.glide.signature.ObjectKey(FileUtils.signatureOf(File(path))))
                        .into(imageView)
                    val content = "setupImage isUiThread path = $path end"
                    com.tencent.mm.opensdk.modelbiz.a_2.s(LogText.threadName(content, "content"), ":", content, "BaseRichItem")
                }
            }
    else -> null
}

// DispatchRunnable: tag 6, which no call site constructs
private fun DispatchRunnable.copyTag6(): Any? = when (kind) {
            6 -> {
                val operation = first as androidx.work.y_2
                val eventLiveData = second as EventLiveData
                val event = third as LocalBackupEvent
                val run = fourth as LocalBackupRun
                val context = fifth as Context
                try {
                    (operation.a as ResultFuture<*>).get()
                } catch (e: Exception) {
                    // The event is published before the stored run is changed.
                    eventLiveData.value = event
                    Log.e("LocalBackup", Thread.currentThread().name + ":Cannot enqueue backup worker localizedMessage:" + e.localizedMessage)
                    // Mark the run as failed only if it is still the current one and no stop is in progress.
                    val currentRun = LocalBackupState.stateLiveData.value
                    // A failure is written only for the run that is still current, and only while
                    // no stop is under way. This keeps a newer run or a deliberate stop from being
                    // overwritten with FAILED.
                    if (currentRun?.id == run.id && !LocalBackupState.stopping) {
                        LocalBackupState.persistState(
                            context,
                            run.copy(status = LocalBackupStatus.FAILED),
                            true
                        )
                    }
                }
            }
    else -> null
}

// DispatchRunnable: tag else, which no call site constructs
private fun DispatchRunnable.copyTagelse(): Any? = when (kind) {
            else -> {
                // Every kind other than 0 to 6 falls through to this case.
                val gateway = first as GarroFenGateway
                ActivityLifecycleMonitor.watchers__remove(
                    second as Activity,
                    third as List<*>,
                    fourth as PageSource,
                    fifth as AbstractPermissionHelper,
                    gateway
                )
            }
}
