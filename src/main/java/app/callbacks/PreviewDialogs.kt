package app.callbacks

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface

/**
 * The app's common message dialog as the preview screen calls it: a title, a message and a confirm
 * button in the given colours; [defaultsMask] is the compiled default-arguments mask and is not read.
 * The confirm button hands the dialog to [onConfirm]; a cancel button shows when [cancelText] is set.
 */
object CommonDialog {
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun show(
        activity: Activity,
        icon: Int?,
        iconTint: Int?,
        headerImage: Int?,
        title: CharSequence?,
        titleColor: Int?,
        message: CharSequence?,
        messageColor: Int,
        confirmText: CharSequence?,
        confirmColor: Int,
        cancelText: CharSequence?,
        cancelable: Boolean,
        cancelColor: Int?,
        dismissOnConfirm: Boolean,
        onConfirm: ((Dialog) -> Unit)?,
        onCancel: ((Dialog) -> Unit)?,
        onDismiss: (() -> Unit)?,
        defaultsMask: Int,
    ): Dialog {
        val builder = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(confirmText) { d, _ -> onConfirm?.invoke(d as Dialog) }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText) { d, _ -> onCancel?.invoke(d as Dialog) }
        }
        val dialog = builder.create()
        if (onDismiss != null) dialog.setOnDismissListener { onDismiss() }
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(confirmColor)
        if (cancelColor != null) dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(cancelColor)
        return dialog
    }
}

/**
 * Dialog button action built as MultiActionLambda(kind, action): kind 18 (the preview's copy-limit
 * dialog) closes the dialog and then runs [action], which opens the premium page.
 */
internal fun MultiActionLambda(kind: Int, action: () -> Any?): (Dialog) -> Unit = { dialog ->
    when (kind) {
        18 -> {
            dialog.dismiss()
            action()
        }
        else -> action()
    }
}

/**
 * The exit prompt's confirm action for note [noteId]: kind 3 (the preview's exit prompt) runs
 * [action], which closes the preview.
 */
internal class ExitConfirmAction(
    val noteId: Int,
    val kind: Int,
    val action: () -> Any?,
) : () -> Any? {
    override fun invoke(): Any? = action()
}
