/*
 * Adapts a back-press lambda of type (OnBackPressedCallback) -> Unit to
 * LiveRepairDialogs.showConfirmDialog, holding the five values it forwards as constructor
 * properties.
 */
package app.media.preview

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentDialog
import androidx.activity.OnBackPressedCallback
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * Back press opens the same confirmation as CloseConfirmClickListener, through showConfirmDialog with
 * identical arguments.
 */
class BackPressHandler(
    val context: Context,
    val onConfirm: CancellableContinuation<Any?>,
    val dialog: ComponentDialog,
    val dialogRef: Ref.ObjectRef<Any?>,
    val activity: Activity,
) : (OnBackPressedCallback) -> Unit {

    /**
     * The callback argument is ignored, and nothing here disables or removes it, so every back
     * press reopens the confirmation.
     */
    override fun invoke(callback: OnBackPressedCallback) {
        LiveRepairDialogs.showConfirmDialog(context, onConfirm, dialog, dialogRef, activity)
    }
}
