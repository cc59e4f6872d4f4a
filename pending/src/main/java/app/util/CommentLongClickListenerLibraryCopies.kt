// Library copies moved verbatim out of CommentLongClickListener.kt: no call site in src/main/java,
// stubs/ or pending/ constructs CommentLongClickListener with these kinds. This file stays in
// pending.
//
package app.util

import android.app.job.JobParameters
import android.content.Context
import android.graphics.Bitmap
import android.media.ImageWriter
import android.os.Looper
import android.os.Process
import android.os.StrictMode
import androidx.camera.core.ImageCaptureException
import app.core.bridge.TaggedHolder
import app.diary.tasks.TaskCompletion
import app.diary.tasks.TaskConfig
import app.util7.ImageFrame
import app.util7.LoadContentsTask
import app.util7.StateChecks
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import components.LazyProvider
import components.ValueCollector
import futures.AsyncHandle
import futures.AsyncResult
import inject.ProvidedValue
import launch.DelayedLaunch
import launch.MainHandlers
import playback.PlaybackRequest
import player.ExoPlayerHolder
import text.EditorLoader
import java.util.Random
import java.util.concurrent.Callable
import sync.JobRunner
import androidx.work.impl.model.e_2

// CommentLongClickListener.run(): kinds 0-7, 9, 13-15, 18-22, 24, 25
private fun CommentLongClickListener.libraryCopies() {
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
            9 -> {
                val runner = owner as JobRunner
                val pending = runner.counter
                val scheduler = runner.scheduler
                pending.set(runner.schedule(payload as e_2, scheduler, 0))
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
        }
}
