package app.media.preview

import android.app.Activity
import android.app.Dialog
import android.content.Context
import androidx.activity.ComponentDialog
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DialogButton
import com.lp.diary.time.lock.feature.live.LiveMotionRepairSheet
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * The live-motion repair sheet's actions. The sheet suspends its import step on a continuation;
 * every way out of the sheet (a pick, the close control, back, skip) dismisses the sheet and
 * resumes that continuation once with the chosen [LiveMotionRepairSheet.Action], or with null when
 * the import is abandoned.
 */
object LiveRepairDialogs {

    /** A pick button: the sheet closes and the import goes on with [action]. */
    @JvmStatic
    fun handlePick(continuation: CancellableContinuation<Any?>, dialog: ComponentDialog, action: LiveMotionRepairSheet.Action) {
        resumeRepair(continuation, dialog, action)
    }

    /**
     * Closes the sheet and resumes the waiting import with [action]. A continuation that already
     * completed or was cancelled is left alone, so a second exit path does nothing.
     */
    @JvmStatic
    fun resumeRepair(continuation: CancellableContinuation<Any?>, dialog: ComponentDialog, action: LiveMotionRepairSheet.Action?) {
        dialog.dismiss()
        if (continuation.isActive) {
            continuation.resume(action)
        }
    }

    /**
     * The close control and back: asks whether the remaining items go on with their stills or the
     * import stops. The question is kept in [dialogRef] so that closing the sheet's window also
     * closes it.
     */
    @JvmStatic
    fun showConfirmDialog(
        context: Context,
        continuation: CancellableContinuation<Any?>,
        dialog: ComponentDialog,
        dialogRef: Ref.ObjectRef<Any?>,
        activity: Activity,
    ) {
        if (activity.isFinishing || activity.isDestroyed) return
        val useStills = DialogButton(context.getText(R.string.live_motion_dialog_use_original), false) { question: Dialog ->
            RepairSheetDismissListener(continuation, dialog, 0).invoke(question)
        }
        val stop = DialogButton(context.getText(R.string.settings_cancel), false) { question: Dialog ->
            RepairSheetDismissListener(continuation, dialog, 1).invoke(question)
        }
        dialogRef.element = AppDialogs.createAlertDialog(
            context,
            context.getText(R.string.import_motion_title),
            null,
            useStills,
            stop,
        )
    }

    /**
     * The skip question: [message] under [title], with [confirm] and [cancel]. It is kept in
     * [dialogRef] like the close question.
     */
    @JvmStatic
    fun showDialog(
        dialogRef: Ref.ObjectRef<Any?>,
        continuation: CancellableContinuation<Any?>,
        activity: Activity,
        message: String,
        title: String,
        confirm: DialogButton,
        cancel: DialogButton,
    ) {
        // Nothing is shown once the import has ended.
        if (activity.isFinishing || activity.isDestroyed || !continuation.isActive) return
        dialogRef.element = AppDialogs.createAlertDialog(activity, title, message, confirm, cancel)
    }

    /**
     * Skip confirmed: once the question has finished closing, the sheet closes and the remaining
     * items are imported with their stills.
     */
    @JvmStatic
    fun delayedDismissAction(dialog: ComponentDialog, continuation: CancellableContinuation<Any?>) {
        val decor = dialog.window?.decorView
        val resume = Runnable { resumeRepair(continuation, dialog, LiveMotionRepairSheet.Action.USE_REMAINING_STILLS) }
        if (decor == null || !decor.post(resume)) {
            resume.run()
        }
    }
}
