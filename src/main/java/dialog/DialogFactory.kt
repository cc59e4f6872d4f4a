package dialog

import android.content.Context
import com.lp.diary.time.lock.feature.panel.sound.DialogHelper

/** Builds the app's simple dialogs. */
object DialogFactory {
    /**
     * A confirmation with a positive and a negative button. [iconRes] and [style] 0 mean the
     * plain look; a null text takes the platform's OK or Cancel.
     */
    @JvmStatic
    fun withTwoButtons(
        context: Context,
        @Suppress("UNUSED_PARAMETER") iconRes: Int,
        @Suppress("UNUSED_PARAMETER") style: Int,
        title: String?,
        message: String?,
        confirmText: String?,
        cancelText: String?,
        onConfirm: (() -> Unit)?,
        onCancel: (() -> Unit)?,
        onDismiss: (() -> Unit)?,
    ): DialogHelper = DialogHelper(context, title, message, confirmText, cancelText, onConfirm, onCancel, onDismiss)
}
