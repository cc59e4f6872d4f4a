package com.lp.diary.time.lock.feature.panel.sound

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

/**
 * A two-button confirmation dialog built by dialog.DialogFactory: [show] opens it (a second show
 * while it is open does nothing), the positive button runs onConfirm, the negative one onCancel,
 * and onDismiss runs whenever it closes.
 */
class DialogHelper(
    private val context: Context,
    private val title: String?,
    private val message: String?,
    private val confirmText: String?,
    private val cancelText: String?,
    private val onConfirm: (() -> Unit)?,
    private val onCancel: (() -> Unit)?,
    private val onDismiss: (() -> Unit)?,
) {
    private var dialog: Dialog? = null

    val isShowing: Boolean get() = dialog?.isShowing == true

    fun show() {
        if (isShowing) return
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(confirmText ?: context.getString(android.R.string.ok)) { _, _ -> onConfirm?.invoke() }
            .setNegativeButton(cancelText ?: context.getString(android.R.string.cancel)) { _, _ -> onCancel?.invoke() }
            .setOnDismissListener { onDismiss?.invoke() }
        dialog = builder.show()
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
