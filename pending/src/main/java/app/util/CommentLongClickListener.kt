package app.util

import android.app.job.JobParameters
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.media.ImageWriter
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.os.StrictMode
import android.util.LongSparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.camera.core.ImageCaptureException
import androidx.lifecycle.MutableLiveData
import androidx.work.impl.model.e_2
import androidx.work.impl.model.x_2
import app.callbacks2.SwitchableLiveData
import app.core.bridge.TaggedHolder
import app.database.SerialExecutor
import app.dialog2.ExportState
import app.dialog2.PdfExporter
import app.diary.tasks.TaskCompletion
import app.diary.tasks.TaskConfig
import app.notebook.ui.NotebookEditorView
import app.task.TaskDispatcher
import app.util7.ImageFrame
import app.util7.LoadContentsTask
import app.util7.StateChecks
import app.wrapper.DispatchAdapter
import bitmaps.BitmapBatch
import bitmaps.BitmapSaver
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity
import components.LazyProvider
import components.ValueCollector
import futures.AsyncHandle
import futures.AsyncResult
import inject.ProvidedValue
import launch.DelayedLaunch
import launch.MainHandlers
import playback.PlaybackRequest
import player.ExoPlayerHolder
import sync.JobRunner
import sync.SyncEngine
import sync.SyncQueue
import sync.SyncSession
import text.EditorLoader
import java.io.File
import java.util.Random
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

/**
 * Shared runnable: [kind] selects the task, [owner] and [payload] are the values it works on.
 */
class CommentLongClickListener(val owner: Any?,
                               val kind: Int,
                               val payload: Any?) : Runnable {


    /**
     * Each kind casts owner and payload to fixed types, so a mismatched pair throws
     * ClassCastException; any kind outside 0 to 28 falls to the final branch, which needs a
     * TaskDispatcher owner.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val builder = (owner as CaptureEvents).request
                com.bumptech.glide.c_2.k()
                val image = payload as ImageFrame
                // A closed request has no consumer left, so the frame is closed here; otherwise
                // the frame is handed to DialogUtils and closed by neither branch.
                if (builder.closed) {
                    image.close()
                } else {
                    // The final result is only accepted after the pending capture future has
                    // completed; dispatch() runs before the hand-off to the saver's executor.
                    StateChecks.checkState("onImageCaptured() must be called before onFinalResult()", builder.pendingCapture.future.isDone)
                    builder.dispatch()
                    val imageSaver = builder.reader
                    imageSaver.executor.execute(DialogUtils(imageSaver, image))
                }
            }

            1 -> {
                val builder = (owner as CaptureEvents).request
                com.bumptech.glide.c_2.k()
                if (!builder.closed) {
                    StateChecks.checkState("onImageCaptured() must be called before onFinalResult()", builder.pendingCapture.future.isDone)
                    builder.dispatch()
                    val imageSaver = builder.reader
                    imageSaver.executor.execute(
                        CommentLongClickListener(
                            imageSaver,
                            6, payload as LoadContentsTask?
                        )
                    )
                }
            }

            2 -> {
                val builder = (owner as CaptureEvents).request
                com.bumptech.glide.c_2.k()
                // Postview bitmaps skip the pending-capture check and dispatch(), so they can be
                // forwarded before the capture completes.
                if (!builder.closed) {
                    val imageSaver = builder.reader
                    imageSaver.executor.execute(
                        CommentLongClickListener(
                            imageSaver,
                            5, payload as Bitmap?
                        )
                    )
                }
            }

            3 -> {
                val builder = (owner as CaptureEvents).request
                com.bumptech.glide.c_2.k()
                if (!builder.closed) {
                    StateChecks.checkState("onImageCaptured() must be called before onFinalResult()", builder.pendingCapture.future.isDone)
                    builder.dispatch()
                    val exception = payload as ImageCaptureException?
                    com.bumptech.glide.c_2.k()
                    val imageSaver = builder.reader
                    imageSaver.executor.execute(
                        CommentLongClickListener(
                            imageSaver,
                            7, exception
                        )
                    )
                }
            }

            4 -> (owner as CommentImageStore).pending.remove(payload as CaptureTask?)
            // With no callback the bitmap is dropped silently, unlike kinds 6 and 7, which throw
            // when the callback is missing.
            5 -> (owner as JsonlLineReader).callback?.onPostviewBitmapAvailable(payload as Bitmap)
            6 -> {
                val imageSaver = (owner as JsonlLineReader).callback!!
                val saver = payload as LoadContentsTask
                imageSaver.onImageSaved(saver)
            }

            7 -> {
                val imageSaver = (owner as JsonlLineReader).callback
                check(imageSaver != null) { "One and only one callback is allowed." }
                imageSaver.onError(payload as ImageCaptureException)
            }

            8 -> {
                val session = owner as SyncSession
                (session.engine as SyncEngine).drain()
                val queue = session.queue as SyncQueue
                val task = payload as CommentLongClickListener
                // The queue is flushed and the task run under the same lock, so no other holder of
                // queue.lock can interleave; the engine is drained before the lock is taken.
                synchronized(queue.lock) {
                    queue.flush()
                    task.run()
                }
            }

            9 -> {
                val runner = owner as JobRunner
                val pending = runner.counter
                val scheduler = runner.scheduler
                pending.set(runner.schedule(payload as e_2, scheduler, 0))
            }

            10 -> {
                val bitmapBatch = owner as BitmapBatch
                BitmapSaver.store(bitmapBatch, payload as LongSparseArray<*>)
            }

            11 -> SwitchableLiveData.deliver(owner as SwitchableLiveData, payload as MutableLiveData<Any?>)

            12 -> {
                val task = owner as TaskRunnable
                val countDownLatch = payload as CountDownLatch
                try {
                    task.run()
                } finally {
                    // Counting down in finally releases any waiter even when the task throws.
                    countDownLatch.countDown()
                }
            }

            // false tells JobScheduler not to reschedule this job.
            13 -> (owner as JobInfoSchedulerService).jobFinished(
                payload as JobParameters?, false
            )

            14 -> {
                val provider = owner as LazyProvider
                val value = payload as ProvidedValue?
                if (provider.value !== LazyProvider.UNSET) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // The callback is taken and cleared under the lock, then called outside it; the
                // UNSET check means a second provide() throws instead of storing a second value.
                val callback = synchronized(provider) {
                    val pendingCallback = provider.callback
                    provider.callback = null
                    provider.value = value
                    pendingCallback
                }
                callback!!.onProvided(value)
            }

            15 -> {
                val collector = owner as ValueCollector
                val value = payload as ProvidedValue?
                synchronized(collector) {
                    // Until values exists, the provider is kept for later; after that it is
                    // resolved at once, and a null payload then throws.
                    if (collector.values == null) {
                        collector.providers.add(value)
                    } else {
                        collector.values!!.add(value!!.get())
                    }
                }
            }

            16 -> {
                val exporter = owner as PdfExporter
                val state = exporter.statusLiveData.value as ExportState?
                if (state != null && state.isActive) {
                    (exporter.statusLiveData as MutableLiveData<ExportState>).value = state.copy(diaryCount = (payload as List<*>).size)
                }
            }

            17 -> {
                val exporter = owner as PdfExporter
                val state = exporter.statusLiveData.value as ExportState?
                if (state != null && state.isActive) {
                    (exporter.statusLiveData as MutableLiveData<ExportState>).value = state.copy(thumbnail = payload as File?)
                }
            }

            18 -> {
                (owner as AsyncHandle).set(null)
                (payload as AsyncResult<*>).cancel(true)
            }

            19 -> (owner as androidx.media3.common.util.f).accept(payload)
            20 -> (owner as ExoPlayerHolder).prepare(payload as PlaybackRequest)
            21 -> {
                val config = owner as TaskConfig
                // Priority and StrictMode policy apply to the current thread and stay set after
                // the payload returns.
                Process.setThreadPriority(config.threadPriority)
                val threadPolicy = config.threadPolicy
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy)
                }
                (payload as Runnable).run()
            }

            22 -> {
                val worker = owner as Callable<*>
                val target = (payload as TaggedHolder).target as TaskCompletion
                try {
                    // Any Exception from call() goes to fail(); Errors are not caught and
                    // propagate.
                    target.complete(worker.call())
                } catch (e: Exception) {
                    target.fail(e)
                }
            }

            23 -> {
                val adapter = owner as DispatchAdapter
                (adapter.target as x_2).p().bringToFront() // make sure on the top.
                (payload as CardFooterClickListener).onFooterClick(adapter)
            }

            24 -> {
                val handler =
                    MainHandlers.create(Looper.getMainLooper())
                val random = Random()
                // The bound is always 1000, so the delay is 0 to 999 ms; plus 5000 the launch runs
                // 5000 to 5999 ms later on the main looper.
                val delay = random.nextInt(Math.max(1000, 1))
                val delayedLaunch = DelayedLaunch(payload as Context?, 0)
                handler.postDelayed(
                    delayedLaunch, (delay + 5000).toLong()
                )
            }

            25 -> (owner as EditorLoader).onImageReleased(payload as ImageWriter?)

            26 -> {
                val command = owner as Runnable
                val executor = payload as SerialExecutor
                try {
                    command.run()
                } finally {
                    // Runs the next queued command even if this one throws, so one failure does
                    // not stall the serial executor.
                    executor.runNext()
                }
            }

            // getInt returns 0 when SCROLL is absent, so a missing key scrolls to the top.
            27 -> (owner as NotebookEditorView).scrollView.scrollTo(0, (payload as Bundle).getInt("SCROLL"))

            28 -> {
                val activity = owner as OnboardingPaywallActivity
                val startView = activity.findViewById<View>(2131363129)
                if (startView != null) {
                    val endView = activity.findViewById<View>(2131363136)
                    if (endView != null) {
                        val highlightView = activity.findViewById<View>(2131361965)
                        if (highlightView != null) {
                            val fadeView = activity.findViewById<View>(2131362615)
                            if (fadeView != null) {
                                // Two dp in pixels; at density 3.0 this is 6 px.
                                val padding = (2 * activity.resources.displayMetrics.density).toInt()
                                val container = payload as ViewGroup
                                val startTop = OnboardingPaywallActivity.computeTopOffset(startView, container)
                                val endTop = OnboardingPaywallActivity.computeTopOffset(endView, container)
                                val endBottom = endView.height + endTop
                                val endMiddle = endView.height / 2 + endTop
                                // highlight spans from just above the first view to just below the second
                                val highlightParams = highlightView.layoutParams as FrameLayout.LayoutParams
                                // The height equals endBottom - startTop + 2 * padding; with
                                // startTop 100, endBottom 300 and padding 6, the top margin is 94
                                // and the height is 212.
                                highlightParams.topMargin = startTop - padding
                                highlightParams.height = endBottom + padding - highlightParams.topMargin
                                // Reassigning layoutParams requests a new layout so the margins
                                // take effect.
                                highlightView.layoutParams = highlightParams
                                // fade runs from the middle of the second view to the container bottom
                                val fadeParams = fadeView.layoutParams as FrameLayout.LayoutParams
                                fadeParams.topMargin = endMiddle
                                fadeParams.height = container.height - endMiddle
                                fadeView.layoutParams = fadeParams
                                val green = Color.parseColor("#5ABF73")
                                // Same green as above at alpha 77 (about 30%); the gradient goes
                                // from opaque at the top to this at 60% and to transparent at the
                                // bottom.
                                val translucentGreen = Color.argb(77, 90, 191, 115)
                                val clearGreen = Color.argb(0, 90, 191, 115)
                                val drawable = GradientDrawable(
                                    GradientDrawable.Orientation.TOP_BOTTOM,
                                    intArrayOf(green, translucentGreen, clearGreen)
                                )
                                drawable.setColors(
                                    intArrayOf(green, translucentGreen, clearGreen),
                                    floatArrayOf(0.0f, 0.6f, 1.0f)
                                )
                                fadeView.background = drawable
                            }
                        }
                    }
                }
            }

            else -> (owner as TaskDispatcher).setFlag(
                payload as String?,
                false
            )
        }
    }
}
