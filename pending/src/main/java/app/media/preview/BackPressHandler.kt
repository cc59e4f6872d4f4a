package app.media.preview

import android.app.Activity
import android.view.ContextThemeWrapper
import androidx.activity.ComponentDialog
import androidx.activity.OnBackPressedCallback
import app.storage.CacheStorageHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * Back press opens the same confirmation as ActionClickListener2, through showConfirmDialog with
 * identical arguments.
 */
class BackPressHandler(
    val context: ContextThemeWrapper,
    val onConfirm: CancellableContinuation<Boolean>,
    val dialog: ComponentDialog,
    val dialogRef: Ref.ObjectRef<ComponentDialog?>,
    val activity: Activity,
) : (OnBackPressedCallback) -> Unit {

    /**
     * The callback is not used, so it stays enabled.
     */
    override fun invoke(callback: OnBackPressedCallback) {
        CacheStorageHelper.showConfirmDialog(context, onConfirm, dialog, dialogRef, activity)
    }
}
