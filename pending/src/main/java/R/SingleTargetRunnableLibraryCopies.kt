// SingleTargetRunnable's int-tag branches and members that copy library internals or that nothing reaches,
// moved verbatim out of SingleTargetRunnable.kt (which fails on these tags with an error naming this
// file). No call site in src/main/java, stubs/ or pending/ reaches them, so this file stays out of
// the build.
//
package R

import app.task.ActionTask
import app.diary.DiaryActionHandler
import android.os.Trace
import android.widget.FrameLayout
import androidx.activity.ComponentDialog
import androidx.lifecycle.Lifecycle
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.PlayerControlView
import androidx.media3.ui.PlayerView
import audio.CoroutineContextUtils
import callback.DispatchCallback
import app.china.ChinaChannel
import cloud.alvania.MultiCloudDriveImpl
import com.google.android.gms.internal.measurement.w1_2
import com.google.android.material.sidesheet.SideSheetBehavior
import com.litao.slider.widget.TipViewContainer
import com.lp.diary.time.lock.activity.LaunchActivity
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.data.draft.Drafter
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import core.AnalyticsEvent
import core.SheetBehavior
import core.SheetHolder
import app.diary.dispatch.LambdaDispatcher
import futures.AsyncHandle
import futures.AsyncResult
import handle.Handle
import handlers.SheetCallback
import app.http.util.URIBuilder
import java.io.File
import java.util.concurrent.CountDownLatch
import richeditor.view.HyperTextEditorView
import app.tasks.RunnableTask
import app.dispatch2.SaveCallback
import sidesheet.SideSheetHolder
import app.diary.sync.DiaryDraftSaver
import garrofen.client.DispatchTask
import transition.TransitionRunner

// SingleTargetRunnable: tag 0, which no call site constructs
private fun SingleTargetRunnable.copyTag0(): Any? = when (type) {
            0 -> {
                val handle = target as SaveCallback
                val dialog = handle.dialog as DialogUtils
                // Retries only while the video is not ready. The retry runs on dispatchHandler
                // once the pending future completes.
                if (!dialog.videoReady) {
                    w1_2.k("Recorder", "Retry setupVideo #" + dialog.retryCount)
                    val archive = dialog.archive
                    archive.pendingFuture().addListener(
                        DispatchTask(12, dialog, dialog.sourceFile, dialog.targetFile),
                        archive.dispatchHandler
                    )
                }
            }
    else -> null
}

// SingleTargetRunnable: tag 1, which no call site constructs
private fun SingleTargetRunnable.copyTag1(): Any? = when (type) {
            1 -> {
                val adapter: ContentsAdapter = target as ContentsAdapter
                adapter.refreshItems()
            }
    else -> null
}

// SingleTargetRunnable: tag 2, which no call site constructs
private fun SingleTargetRunnable.copyTag2(): Any? = when (type) {
            2 -> {
                val asyncHandle = (target as URIBuilder).callback as AsyncHandle

                asyncHandle.complete(null)
            }
    else -> null
}

// SingleTargetRunnable: tag 3, which no call site constructs
private fun SingleTargetRunnable.copyTag3(): Any? = when (type) {
            3 -> {
                val container = target as TipViewContainer

                // A child is added only when the container is empty, so running this again never
                // adds a second view. When f is set it is added in place of g_2.
                if (container.f == null) {
                    if (container.childCount == 0) {
                        // -2 is WRAP_CONTENT for both width and height.
                        val params = FrameLayout.LayoutParams(-2, -2)
                        container.addView(container.g_2, params)
                    }
                } else if (container.childCount == 0) {
                    container.addView(container.f, FrameLayout.LayoutParams(-2, -2))
                }

                val anchor = container.b
                if (anchor != null) {
                    // getLocationOnScreen writes x into index 0 and y into index 1.
                    val location = IntArray(2)
                    anchor.getLocationOnScreen(location)
                    container.d = location[0]
                    container.e = location[1]
                }

                TipViewContainer.c(container)
                // Computed only while k is still 0, so later runs keep the first value. For
                // example, c = 120 and a thumb radius of 8 give 112. With no slider, k is just c.
                if (container.k == 0) {
                    val slider = container.b
                    container.k = container.c + -(slider?.thumbRadius ?: 0)
                }

                // Starts the transition before the visibility change so that the change is
                // animated. 0 is View.VISIBLE.
                TransitionRunner.beginDelayed(container, container.h)
                container.visibility = 0
            }
    else -> null
}

// SingleTargetRunnable: tag 4, which no call site constructs
private fun SingleTargetRunnable.copyTag4(): Any? = when (type) {
            4 -> {
                val holder = target as SideSheetHolder
                // posted is cleared first so that a new post can be scheduled. If dragging is
                // still scrollable, the same target state is rescheduled.
                holder.posted = false
                val behavior = holder.behavior as SideSheetBehavior
                val dragHelper = behavior.i
                if (dragHelper != null && dragHelper.isScrollable()) {
                    holder.schedule(holder.targetState)
                } else if (behavior.h == 2) {
                    behavior.z(holder.targetState)
                }
            }
    else -> null
}

// SingleTargetRunnable: tag 5, which no call site constructs
private fun SingleTargetRunnable.copyTag5(): Any? = when (type) {
            5 -> {
                // Only enforces the type and a non-null target.
                (target as ChinaChannel).javaClass
            }
    else -> null
}

// SingleTargetRunnable: tag 13, which no call site constructs
private fun SingleTargetRunnable.copyTag13(): Any? = when (type) {
            13 -> {
                val callback = target as DispatchCallback
                callback.onDispatch()
            }
    else -> null
}

// SingleTargetRunnable: tag 14, which no call site constructs
private fun SingleTargetRunnable.copyTag14(): Any? = when (type) {
            14 -> {
                val owner = target as androidx.activity.l_2
                owner.invalidateMenu()
            }
    else -> null
}

// SingleTargetRunnable: tag 15, which no call site constructs
private fun SingleTargetRunnable.copyTag15(): Any? = when (type) {
            15 -> {
                val holder = target as androidx.activity.k_2
                val pending = holder.b
                // The pending action is cleared only after it runs. If run throws, it stays set.
                if (pending != null) {
                    pending.run()
                    holder.b = null
                }
            }
    else -> null
}

// SingleTargetRunnable: tag 16, which no call site constructs
private fun SingleTargetRunnable.copyTag16(): Any? = when (type) {
            16 -> {
                val dialog = target as ComponentDialog
                ComponentDialog.a(dialog)
            }
    else -> null
}

// SingleTargetRunnable: tag 17, which no call site constructs
private fun SingleTargetRunnable.copyTag17(): Any? = when (type) {
            17 -> {
                val holder = target as SheetHolder
                // The hideable flag is turned off only in states 4 and 5.
                if (holder.behavior.state == 4 || holder.behavior.state == 5) {
                    holder.behavior.setHideable(false)
                }
            }
    else -> null
}

// SingleTargetRunnable: tag 18, which no call site constructs
private fun SingleTargetRunnable.copyTag18(): Any? = when (type) {
            18 -> {
                val callback = target as SheetCallback
                val owner = callback.owner as SheetBehavior
                if (owner.state == 10) {
                    (callback.owner as SheetBehavior).settle()
                }
            }
    else -> null
}

// SingleTargetRunnable: tag 19, which no call site constructs
private fun SingleTargetRunnable.copyTag19(): Any? = when (type) {
            19 -> {
                (target as AsyncResult<*>).cancel(true)
            }
    else -> null
}

// SingleTargetRunnable: tag 20, which no call site constructs
private fun SingleTargetRunnable.copyTag20(): Any? = when (type) {
            20 -> {
                val view = target as androidx.compose.ui.platform.k_2
                // The flag is cleared before the check, so it is false even when the exception is
                // thrown. 10 is MotionEvent.ACTION_HOVER_EXIT.
                view.V2 = false

                val event = view.P2!!
                if (event.actionMasked != 10) {
                    throw IllegalStateException("The ACTION_HOVER_EXIT event was not cleared.")
                } else {
                    view.B(event)
                }
            }
    else -> null
}

// SingleTargetRunnable: tag 21, which no call site constructs
private fun SingleTargetRunnable.copyTag21(): Any? = when (type) {
            21 -> {
                val owner = target as androidx.compose.ui.platform.w_2
                // Each trace section is closed in finally so that an exception cannot leave it
                // open. E is reset only when both steps succeed.
                Trace.beginSection("measureAndLayout")

                try {
                    owner.a.p(true)
                } finally {
                    Trace.endSection()
                }

                Trace.beginSection("checkForSemanticsChanges")

                try {
                    owner.d()
                } finally {
                    Trace.endSection()
                }

                owner.E = false
            }
    else -> null
}

// SingleTargetRunnable: tag 22, which no call site constructs
private fun SingleTargetRunnable.copyTag22(): Any? = when (type) {
            22 -> {
                val owner = target as androidx.lifecycle.W_2
                val count = owner.b
                val registry = owner.f
                // ON_PAUSE is sent only when b is 0. ON_STOP requires that a is 0 and that the
                // pause was recorded in c, so stop never precedes pause.
                if (count == 0) {
                    owner.c = true
                    registry.e(Lifecycle.Event.ON_PAUSE)
                }

                if (owner.a == 0 && owner.c) {
                    registry.e(Lifecycle.Event.ON_STOP)
                    owner.d = true
                }
            }
    else -> null
}

// SingleTargetRunnable: tag 23, which no call site constructs
private fun SingleTargetRunnable.copyTag23(): Any? = when (type) {
            23 -> {
                val player = target as androidx.media3.exoplayer.x_2

                var sessionId = CoroutineContextUtils.getAudioManager(player.f).generateAudioSessionId()
                // generateAudioSessionId returns -1 on failure, which is mapped to 0.
                if (sessionId == -1) {
                    sessionId = 0
                }

                val request = player.H
                request.sessionId = sessionId
                val notify = androidx.media3.common.util.b_2(request, sessionId, 0)
                val handler: androidx.media3.common.util.z_2 = request.handler as androidx.media3.common.util.z_2

                // Posts only while the handler's looper thread is alive. Otherwise the
                // notification is dropped.
                if (handler.a.looper.thread.isAlive) {
                    handler.c(notify)
                }
            }
    else -> null
}

// SingleTargetRunnable: tag 24, which no call site constructs
private fun SingleTargetRunnable.copyTag24(): Any? = when (type) {
            24 -> {
                val player = target as androidx.media3.exoplayer.E_2?
                player!!.y.sendEvent(player.y.currentEventTime(), 1034, AnalyticsEvent(29))
            }
    else -> null
}

// SingleTargetRunnable: tag 25, which no call site constructs
private fun SingleTargetRunnable.copyTag25(): Any? = when (type) {
            25 -> {
                val timeBar = target as DefaultTimeBar
                timeBar.d(false)
            }
    else -> null
}

// SingleTargetRunnable: tag 26, which no call site constructs
private fun SingleTargetRunnable.copyTag26(): Any? = when (type) {
            26 -> {
                val controlView = target as PlayerControlView
                controlView.s()
            }
    else -> null
}

// SingleTargetRunnable: tag 28, which no call site constructs
private fun SingleTargetRunnable.copyTag28(): Any? = when (type) {
            28 -> {
                val handle = target as Handle?
                if (handle != null) {
                    handle.dispatch(null)
                }
            }
    else -> null
}

// Members of SingleTargetRunnable moved verbatim; nothing reaches them
private class SingleTargetRunnableCopies(val type: Int, val target: Any?) {
    /**
     * Always selects type 5. The application argument is not kept.
     */
    constructor(task: ChinaChannel?, lockTimeApplication: LockTimeApplication?) :
            this(5, task)

    /**
     * Always selects type 24. The index is not kept.
     */
    constructor(player: androidx.media3.exoplayer.E_2?, index: Int) :
            this(24, player)

}
