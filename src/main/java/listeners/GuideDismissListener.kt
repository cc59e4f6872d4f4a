package listeners

import android.content.DialogInterface
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.jvm.internal.Ref

/**
 * Dismiss listener of the background-run guide (RenmeDexGuide.showGuideIfNeeded): however the
 * dialog closes, it stops observing the host's lifecycle and hands the button the user chose
 * ([choice], left null when the dialog was cancelled) to [onClosed], which continues the flow.
 */
class GuideDismissListener(
    private val host: LifecycleOwner,
    private val observer: LifecycleObserver,
    private val onClosed: (Any?) -> Any?,
    private val choice: Ref.ObjectRef<Any?>,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        host.lifecycle.removeObserver(observer)
        onClosed(choice.element)
    }
}
