package app.ui.insets

import analytics.AnalyticsResult
import android.os.Build
import android.view.View
import androidx.media3.common.TrackGroup
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.google.common.collect.ImmutableList
import com.tencent.mm.opensdk.modelbiz.a_2
import common.IndexedRunnable
import common.TaskResult
import graphics.Insets2
import listeners.CompletionListener
import tasks.TaskCompletionSource
import trackselection.FormatSupportCheck
import trackselection.TrackCandidate
import trackselection.TrackInfoFactory
import trackselection.TrackSelectorParameters
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import kotlin.jvm.internal.Ref
import kotlin.math.max
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Each constructor fills the four fields with different kinds of values, and each override casts
 * them to what it expects. An override called on an instance built for another callback throws
 * ClassCastException.
 */
class InsetsPaddingListener : OnApplyWindowInsetsListener, TrackInfoFactory, CompletionListener {
    val target: Any?
    val flag: Boolean
    val state: Any?
    val payload: Any?

    constructor(
        screenInfo: ScreenInfo,
        notNeedStatusBarPadding: Boolean,
        notNeedNavigationBarPadding: Ref.BooleanRef,
        onSafeInsetsReady: ((Int, Int) -> Unit)?
    ) {
        target = screenInfo
        flag = notNeedStatusBarPadding
        state = notNeedNavigationBarPadding
        payload = onSafeInsetsReady
    }

    /**
     * Used for the track and completion callbacks. The argument order differs from the field
     * order.
     */
    constructor(flag: Boolean, target: Any?, state: Any?, payload: Any?) {
        this.target = target
        this.state = state
        this.flag = flag
        this.payload = payload
    }

    override fun create(
        rendererIndex: Int,
        trackGroup: TrackGroup,
        formatSupport: IntArray
    ): ImmutableList<TrackCandidate> {
        // Builds one candidate per track, so an empty group gives an empty list. formatSupport
        // needs an entry for every track index, and payload needs one for rendererIndex.
        val selector = target as DefaultTrackSelector
        val parameters = state as TrackSelectorParameters
        val check = FormatSupportCheck(selector, parameters)
        val rendererSupport = (payload as IntArray)[rendererIndex]
        val builder = ImmutableList.builder<TrackCandidate>()
        for (trackIndex in 0 until trackGroup.length) {
            builder.add(
                TrackCandidate(
                    rendererIndex,
                    trackGroup,
                    trackIndex,
                    parameters,
                    formatSupport[trackIndex],
                    flag,
                    check,
                    rendererSupport
                )
            )
        }
        return builder.build()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onComplete(exception: Exception?) {
        val result = target as AnalyticsResult
        val source = state as TaskCompletionSource<TaskResult>
        // On failure the source takes the exception at once, and the wait and payload result are
        // skipped.
        if (exception != null) {
            source.setException(exception)
            return
        }
        // When flag is set, the result is held back until the started thread counts down the latch
        // or two seconds pass. setResult runs in either case.
        if (flag) {
            val latch = CountDownLatch(1)
            Thread(IndexedRunnable(result, 26, latch)).start()
            // Waits up to two seconds for the latch without giving up on interrupts,
            // restoring the thread's interrupt flag afterwards.
            var interrupted = false
            try {
                var remainingNanos = TimeUnit.SECONDS.toNanos(2L)
                val end = System.nanoTime() + remainingNanos
                while (true) {
                    try {
                        latch.await(remainingNanos, TimeUnit.NANOSECONDS)
                        break
                    } catch (e: InterruptedException) {
                        // After an interrupt the wait resumes with only the time left, so the
                        // total stays near two seconds. A negative remainder makes await return at
                        // once.
                        remainingNanos = end - System.nanoTime()
                        interrupted = true
                    }
                }
            } finally {
                if (interrupted) {
                    Thread.currentThread().interrupt()
                }
            }
        }
        source.setResult(payload as TaskResult)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onApplyWindowInsets(
        view: View,
        insetsCompat: WindowInsetsCompat
    ): WindowInsetsCompat {
        val screenInfo = target as ScreenInfo
        val impl = insetsCompat.impl
        val statusBarInsets = impl.getInsets(1)
        val navBarInsets = impl.getInsets(2)
        val systemBarInsets = impl.getInsets(7)
        val cutoutInsets = impl.getInsets(128)
        val safeInsets = Insets2.max(systemBarInsets, cutoutInsets)
        val version = Build.VERSION.SDK_INT

        // From SDK 35 the side padding uses the system-bar and cutout insets combined. Below it,
        // it uses only the status bar and cutout insets.
        val internalValue =
            if (version >= 35) safeInsets else Insets2.max(statusBarInsets, cutoutInsets)

        val imeBottom =
            if (screenInfo.avoidKeyboard && version >= 35) impl.getInsets(8).bottom else 0

        val standardTop = if (flag) 0 else safeInsets.top

        // state is read on every pass, so a change made through the shared BooleanRef applies on
        // the next insets dispatch.
        val navBarBottom = if ((state as Ref.BooleanRef).element) 0 else safeInsets.bottom
        // Bottom padding covers the taller of keyboard and navigation bar. For example, keyboard
        // 800 and bar 48 gives 800.
        val paddingBottom = max(imeBottom, navBarBottom)

        view.setPadding(
            internalValue.left,
            standardTop,
            internalValue.right,
            paddingBottom
        )

        val content = "setOnApplyWindowInsetsListener safeInsets:" +
                "$safeInsets navigationBar h:${navBarInsets.bottom} "
        a_2.s(Thread.currentThread().name, ":", content, "setPaddingForContent")

        (payload as ((Int, Int) -> Unit)?)?.invoke(safeInsets.top, safeInsets.bottom)
        return insetsCompat
    }
}
