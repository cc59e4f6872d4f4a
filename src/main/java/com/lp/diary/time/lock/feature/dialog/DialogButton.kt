/*
 * Describes a dialog button: its label, a destructive flag and a handler that receives the dialog.
 * toString reports it as Action.
 */
package com.lp.diary.time.lock.feature.dialog

import android.app.Dialog

data class DialogButton(
    val label: CharSequence,
    val destructive: Boolean = false,
    val onClick: (Dialog) -> Unit = { it.dismiss() } // DialogActionHandler kind 6: dismiss
) {
    override fun toString(): String = "Action(label=$label, destructive=$destructive, onClick=$onClick)"
}
