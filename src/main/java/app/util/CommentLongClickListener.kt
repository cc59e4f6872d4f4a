/*
 * Runs one of several small tasks picked by the integer kind, casting owner and payload to the
 * types that kind expects. Kinds 11, 12 and 26 wrap other work: a live-data hand-off, a task
 * paired with a countdown latch, and a command whose serial executor is told to continue
 * afterwards. Kinds 16 and 17 patch the PDF exporter's current export state. Kind 27 restores an
 * editor scroll position, and kind 28 sizes a highlight and a fading strip around two views of the
 * onboarding paywall screen.
 */
package app.util

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import app.callbacks2.SwitchableLiveData
import app.database.SerialExecutor
import app.dialog2.ExportState
import app.dialog2.PdfExporter
import app.notebook.ui.NotebookEditorView
import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity
import java.io.File
import java.util.concurrent.CountDownLatch

/**
 * Shared runnable: [kind] selects the task, [owner] and [payload] are the values it works on.
 */
class CommentLongClickListener(val owner: Any?,
                               val kind: Int,
                               val payload: Any?) : Runnable {

    /**
     * Each kind casts owner and payload to fixed types, so a mismatched pair throws
     * ClassCastException; kinds that copy library code or that nothing constructs throw (their
     * bodies are in CommentLongClickListenerLibraryCopies.kt and CommentLongClickListenerUnreached.kt).
     */
    override fun run() {
        when (kind) {
            0, 1, 2, 3 -> error("tags 0-3: library copy (CameraX TakePictureRequest), see CommentLongClickListenerLibraryCopies.kt")

            4 -> error("tag 4: library copy (CameraX), see CommentLongClickListenerLibraryCopies.kt")
            5, 6, 7 -> error("tags 5-7: library copy (CameraX ImageSaver callback), see CommentLongClickListenerLibraryCopies.kt")

            8 -> error("tag 8: unreached, names missing classes, see CommentLongClickListenerUnreached.kt")

            9 -> error("tag 9: library copy, see CommentLongClickListenerLibraryCopies.kt")

            10 -> error("tag 10: unreached, names missing classes, see CommentLongClickListenerUnreached.kt")

            // Forwards owner and payload unchanged to SwitchableLiveData.deliver; this branch adds
            // no logic of its own.
            11 -> SwitchableLiveData.deliver(owner as SwitchableLiveData, payload as MutableLiveData<Any?>)

            // The latch is counted down in finally, so a thread waiting on it is released even
            // when the task throws; any such exception still leaves run afterwards.
            12 -> {
                val task = owner as TaskRunnable
                val countDownLatch = payload as CountDownLatch
                try {
                    task.run()
                } finally {
                    countDownLatch.countDown()
                }
            }

            13 -> error("tag 13: library copy (datatransport), see CommentLongClickListenerLibraryCopies.kt")

            14, 15 -> error("tags 14-15: library copy (Firebase components), see CommentLongClickListenerLibraryCopies.kt")

            16 -> {
                val exporter = owner as PdfExporter
                // A null state or an inactive one is left alone, so a list arriving while no
                // export is active is ignored. The value is assigned directly, and LiveData
                // requires that assignment on the main thread. Only the list's size is kept, as
                // diaryCount.
                val state = exporter.statusLiveData.value as ExportState?
                if (state != null && state.isActive) {
                    (exporter.statusLiveData as MutableLiveData<ExportState>).value = state.copy(diaryCount = (payload as List<*>).size)
                }
            }

            // Uses the same guard as kind 16, but stores the payload file as the thumbnail; a null
            // payload clears it.
            17 -> {
                val exporter = owner as PdfExporter
                val state = exporter.statusLiveData.value as ExportState?
                if (state != null && state.isActive) {
                    (exporter.statusLiveData as MutableLiveData<ExportState>).value = state.copy(thumbnail = payload as File?)
                }
            }

            18 -> error("tag 18: library copy, see CommentLongClickListenerLibraryCopies.kt")

            19, 20 -> error("tags 19-20: library copy (media3), see CommentLongClickListenerLibraryCopies.kt")
            21, 22 -> error("tags 21-22: library copy, see CommentLongClickListenerLibraryCopies.kt")

            23 -> error("tag 23: unreached, names missing classes, see CommentLongClickListenerUnreached.kt")

            24 -> error("tag 24: library copy (ProfileInstaller delayed start), see CommentLongClickListenerLibraryCopies.kt")

            25 -> error("tag 25: library copy, see CommentLongClickListenerLibraryCopies.kt")

            // runNext sits in finally so the serial executor is told to continue even when the
            // command throws; the exception still propagates after runNext returns.
            26 -> {
                val command = owner as Runnable
                val executor = payload as SerialExecutor
                try {
                    command.run()
                } finally {
                    executor.runNext()
                }
            }

            // Bundle.getInt returns 0 when the SCROLL key is absent, so such a bundle scrolls the
            // editor back to the top.
            27 -> (owner as NotebookEditorView).scrollView.scrollTo(0, (payload as Bundle).getInt("SCROLL"))

            28 -> {
                val activity = owner as OnboardingPaywallActivity
                // Each of the four views is looked up on the activity; if any one is missing, the
                // branch does nothing and no layout params change.
                val startView = activity.findViewById<View>(2131363129)
                if (startView != null) {
                    val endView = activity.findViewById<View>(2131363136)
                    if (endView != null) {
                        val highlightView = activity.findViewById<View>(2131361965)
                        if (highlightView != null) {
                            val fadeView = activity.findViewById<View>(2131362615)
                            if (fadeView != null) {
                                // Converts two density-independent pixels to pixels, truncating:
                                // density 2.75 gives 5.5, stored as 5.
                                val padding = (2 * activity.resources.displayMetrics.density).toInt()
                                val container = payload as ViewGroup
                                // Worked example: startTop 100, endTop 300 and an end view 80 tall
                                // give endBottom 380 and endMiddle 340.
                                val startTop = OnboardingPaywallActivity.computeTopOffset(startView, container)
                                val endTop = OnboardingPaywallActivity.computeTopOffset(endView, container)
                                val endBottom = endView.height + endTop
                                val endMiddle = endView.height / 2 + endTop
                                // highlight spans from just above the first view to just below the second
                                val highlightParams = highlightView.layoutParams as FrameLayout.LayoutParams
                                // With padding 4, that example gives topMargin 96 and height 380 +
                                // 4 - 96 = 288, so the highlight reaches past both views by the
                                // padding.
                                highlightParams.topMargin = startTop - padding
                                highlightParams.height = endBottom + padding - highlightParams.topMargin
                                highlightView.layoutParams = highlightParams
                                // fade runs from the middle of the second view to the container bottom
                                val fadeParams = fadeView.layoutParams as FrameLayout.LayoutParams
                                // With a container 1000 tall, the fade starts at 340 and is 660
                                // tall, ending at the container bottom.
                                fadeParams.topMargin = endMiddle
                                fadeParams.height = container.height - endMiddle
                                fadeView.layoutParams = fadeParams
                                val green = Color.parseColor("#5ABF73")
                                // These keep the same red, green and blue as the opaque color,
                                // with alpha 77 and then 0, so the gradient changes only in
                                // opacity.
                                val translucentGreen = Color.argb(77, 90, 191, 115)
                                val clearGreen = Color.argb(0, 90, 191, 115)
                                val drawable = GradientDrawable(
                                    GradientDrawable.Orientation.TOP_BOTTOM,
                                    intArrayOf(green, translucentGreen, clearGreen)
                                )
                                // Explicit stops replace the even spacing that the constructor
                                // set, moving the translucent color from halfway to 60% of the
                                // height.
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

            else -> error("kind $kind: unreached, see CommentLongClickListenerUnreached.kt")
        }
    }
}
