package com.lp.diary.time.lock.feature.sync

import android.os.Handler
import app.teltador.DispatchingAction
import app.toast.ToastHelper

/**
 * The failure the sync bar is showing, kept for its action button. [operation] is the sync's
 * error code (-900 auth check, -500 merge conflict, -700 vault folder, …) and [kind] the bar
 * that stored it (1 is SyncBar). Running it, on [handler]'s thread, hands the failure to the
 * caller's [action] when one was given; otherwise the error's own message is shown.
 */
class SyncErrorState(
    val operation: Int,
    val kind: Int,
    val error: Exception?,
    private val handler: Handler,
    private val action: DispatchingAction?,
) : Runnable {

    override fun run() {
        handler.post {
            if (action != null) {
                action.invoke()
            } else {
                val message = error?.message?.takeIf { it.isNotBlank() } ?: "error $operation"
                ToastHelper.showError(message, false)
            }
        }
    }
}
