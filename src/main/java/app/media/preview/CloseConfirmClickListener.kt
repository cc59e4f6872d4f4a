/*
 * Routes a view click to LiveRepairDialogs.showConfirmDialog with the five constructor values
 * passed unchanged.
 */
package app.media.preview

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.activity.ComponentDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

class CloseConfirmClickListener(
    val context: Context,
    val onConfirm: CancellableContinuation<Any?>,
    val dialog: ComponentDialog,
    val dialogRef: Ref.ObjectRef<Any?>,
    val activity: Activity,
) : View.OnClickListener {

    /**
     * The clicked view is not used, so one instance acts the same on any view.
     */
    override fun onClick(v: View?) {
        LiveRepairDialogs.showConfirmDialog(context, onConfirm, dialog, dialogRef, activity)
    }
}
