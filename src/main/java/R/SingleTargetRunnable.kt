/*
 * Only tags 6 to 12 and 27, plus any type outside 0 to 28, do work here. Every other tag in that
 * range throws IllegalStateException through error() as soon as it runs. The working branches read
 * or change only the state held by target: they run a task, move a page or cursor, report a cloud
 * login, delete files, autosave a diary draft or redraw a player view. Any type outside 0 to 28
 * waits 1500 ms and then releases a latch. Nothing is kept between runs, so one instance can be
 * run again and takes the same branch each time.
 */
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
import cloud.alvania.MultiCloudDriveImpl
import com.google.android.gms.internal.measurement.w1_2
import com.google.android.material.sidesheet.SideSheetBehavior
import com.lp.diary.time.lock.activity.LaunchActivity
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.data.draft.Drafter
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import app.diary.dispatch.LambdaDispatcher
import java.io.File
import java.util.concurrent.CountDownLatch
import richeditor.view.HyperTextEditorView
import app.tasks.RunnableTask
import app.diary.sync.DiaryDraftSaver

/**
 * Runnable that runs one of several actions, chosen by [type], on [target].
 */
class SingleTargetRunnable(@JvmField val type: Int, @JvmField val target: Any?) : Runnable {
    /**
     * Each branch casts target to the type it expects, so a type and target that do not match
     * throw ClassCastException. Any type outside 0 to 28 falls through to the final branch.
     */
    override fun run() {
        // type and target are fixed at construction, so one instance always takes the same branch,
        // whatever thread or how many times it runs.
        when (type) {
            // error() throws IllegalStateException carrying the message, so tags 0 to 5, 13 to 26
            // and 28 fail when run and leave target untouched.
            0 -> error("tag 0: library copy, see SingleTargetRunnableLibraryCopies.kt")

            1 -> error("tag 1: library copy, see SingleTargetRunnableLibraryCopies.kt")

            2 -> error("tag 2: library copy, see SingleTargetRunnableLibraryCopies.kt")

            3 -> error("tag 3: library copy, see SingleTargetRunnableLibraryCopies.kt")

            4 -> error("tag 4: library copy, see SingleTargetRunnableLibraryCopies.kt")

            5 -> error("tag 5: library copy, see SingleTargetRunnableLibraryCopies.kt")

            6 -> {
                // The task runs on whatever thread calls run, and any exception it throws goes out
                // of run to the caller.
                val action = target as ActionTask
                action.run()
            }

            7 -> {
                val activity: LaunchActivity = target as LaunchActivity
                activity.animatePage(0)
            }

            8 -> {
                val hyperTextEditorView = target as HyperTextEditorView

                hyperTextEditorView.scrollCursorAboveInputBar()
            }

            9 -> {
                // A null handler, or a null login listener, does nothing.
                val handler = target as DiaryActionHandler?
                if (handler != null) {
                    // Only a non-null handler reaches this cast; its own target must be a
                    // MultiCloudDriveImpl, and a null or differently typed one throws here.
                    val listener = (handler.target as MultiCloudDriveImpl).loginListener

                    if (listener != null) {
                        listener.onLoginSuccess()
                    }
                }
            }

            10 -> {
                // The cast is unchecked, so elements are only checked as the loop reads them: a
                // foreign element throws only after the files before it were already deleted.
                val snapshot = target as List<File>

                // An empty list deletes nothing.
                for (file in snapshot) {
                    // The Boolean result of deleteRecursively is ignored, so a file that could not
                    // be fully deleted gives no signal and the loop carries on with the next one.
                    file.deleteRecursively()
                }
            }

            11 -> {
                // The cast comes before the try, so a target that is not a DiaryDraftSaver throws
                // out of run instead of being swallowed by the catch.
                val saver = target as DiaryDraftSaver
                // Only Exception is caught, so an Error thrown while saving still leaves run.
                try {
                    // 记录开始时的 Diary 是否已经有 id
                    val hadPersisted = saver.currentDiary != null && saver.currentDiary?.id != null

                    // 收集数据
                    val diary = saver.buildDiary(saver.editor as RichTextEditorView)

                    // A null diary from buildDiary skips the save entirely. Otherwise the save
                    // also gets hadPersisted, the diary's richContent and a LambdaDispatcher of
                    // kind 1 built on the same saver.
                    if (diary != null) {
                        // Saves only when checkTextLimit returns false and the content differs
                        // from the stored draft.
                        if (!DiaryDraftSaver.checkTextLimit(saver, diary) && !saver.isSameAsDraft(diary)) {
                            (saver.drafter as Drafter).autoSaveDraft(diary, diary.richContent, hadPersisted, LambdaDispatcher(1, saver))
                        }
                    }
                } catch (e: Exception) {
                    // 忽略自动保存中的异常
                }
            }

            12 -> {
                val task = target as RunnableTask
                // As with tag 6, the task runs on the calling thread and its exceptions propagate.
                task.run()
            }

            13 -> error("tag 13: library copy, see SingleTargetRunnableLibraryCopies.kt")

            14 -> error("tag 14: library copy, see SingleTargetRunnableLibraryCopies.kt")

            15 -> error("tag 15: library copy, see SingleTargetRunnableLibraryCopies.kt")

            16 -> error("tag 16: library copy, see SingleTargetRunnableLibraryCopies.kt")

            17 -> error("tag 17: library copy, see SingleTargetRunnableLibraryCopies.kt")

            18 -> error("tag 18: library copy, see SingleTargetRunnableLibraryCopies.kt")

            19 -> error("tag 19: library copy, see SingleTargetRunnableLibraryCopies.kt")

            20 -> error("tag 20: library copy, see SingleTargetRunnableLibraryCopies.kt")

            21 -> error("tag 21: library copy, see SingleTargetRunnableLibraryCopies.kt")

            22 -> error("tag 22: library copy, see SingleTargetRunnableLibraryCopies.kt")

            23 -> error("tag 23: library copy, see SingleTargetRunnableLibraryCopies.kt")

            24 -> error("tag 24: library copy, see SingleTargetRunnableLibraryCopies.kt")

            25 -> error("tag 25: library copy, see SingleTargetRunnableLibraryCopies.kt")

            26 -> error("tag 26: library copy, see SingleTargetRunnableLibraryCopies.kt")

            27 -> {
                val playerView = target as PlayerView
                // invalidate only marks the view for a later redraw, so nothing is drawn while run
                // itself executes.
                playerView.invalidate()
            }

            // The last failing tag; any type above 28 falls through to the latch branch below.
            28 -> error("tag 28: library copy, see SingleTargetRunnableLibraryCopies.kt")

            else -> {
                // Blocks the running thread for 1500 ms before releasing the latch.
                Thread.sleep(1500L)
                (target as CountDownLatch).countDown()
            }
        }
    }

}
