package app.media.preview

import android.app.Activity
import android.view.ContextThemeWrapper
import android.view.View
import androidx.activity.ComponentDialog
import app.storage.CacheStorageHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * Click counterpart of BackPressHandler; both pass the same five values to showConfirmDialog.
 */
class ActionClickListener2(
    val context: ContextThemeWrapper,
    val onConfirm: CancellableContinuation<Boolean>,
    val dialog: ComponentDialog,
    val dialogRef: Ref.ObjectRef<ComponentDialog?>,
    val activity: Activity,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        CacheStorageHelper.showConfirmDialog(context, onConfirm, dialog, dialogRef, activity)
    }
}
