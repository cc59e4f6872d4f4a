package app.back

import android.window.OnBackInvokedCallback
import androidx.appcompat.app.z_2

/**
 * Forwards a back-invoked event to [target]; [kind] selects how the target is called.
 */
internal class BackInvokedAdapter(
    private val kind: Int,
    private val target: Any?,
) : OnBackInvokedCallback {
    @Suppress("UNCHECKED_CAST")
    override fun onBackInvoked() {
        // The cast must match kind; a target of another type throws ClassCastException only when
        // back is invoked.
        when (kind) {
            0 -> (target as AnalyticsResult).handleBack()
            1 -> (target as () -> Unit).invoke()
            2 -> (target as z_2).F()
            else -> (target as Runnable).run()
        }
    }
}
