/*
 * Wraps an optional action as a no-argument function whose behaviour depends on kind. Kinds 0, 1,
 * 4 and 9 skip a null action, while kinds 2, 3, 5, 6, 7 and 8 throw NullPointerException when it
 * is null. Any other kind first sets up the shared PrefsStore if none exists. It then records the
 * current time under USER_NOT_ALLOWED_NOTIFICATION_PERMISSION and runs the action, which must not
 * be null. The action's return value is discarded in every case.
 */
package app.notebook.ui

import app.common2.PrefsStore
import app.dispatch4.AppUtils
import layout.PreferenceFactory

class SafeInvokeAction(
    private val kind: Int,
    private val action: (() -> Any?)?,
) : () -> Unit {
    override fun invoke(): Unit {
        when (kind) {
            0 -> {
                action?.invoke()
                return kotlin.Unit
            }
            1 -> {
                action?.invoke()
                return kotlin.Unit
            }
            2 -> {
                action!!.invoke()
                return kotlin.Unit
            }
            3 -> {
                action!!.invoke()
                return kotlin.Unit
            }
            4 -> {
                action?.invoke()
                return kotlin.Unit
            }
            5 -> {
                action!!.invoke()
                return kotlin.Unit
            }
            6 -> {
                action!!.invoke()
                return kotlin.Unit
            }
            7 -> {
                action!!.invoke()
                return kotlin.Unit
            }
            8 -> {
                action!!.invoke()
                return kotlin.Unit
            }
            9 -> {
                action?.invoke()
                return kotlin.Unit
            }
            else -> {
                // Lazily create the shared preference store on first use.
                if (PrefsStore.instance == null) {
                    val context = AppUtils.context
                    val store = PrefsStore(17)
                    // prefs is set before instance, so a non-null instance always has its
                    // preferences in place.
                    PrefsStore.prefs = PreferenceFactory.getSharedPreferences(0, context.applicationContext, context.packageName, "_preferences")
                    PrefsStore.instance = store
                }
                // Written before the action runs, so the time is stored even when a null action
                // then throws.
                PrefsStore.putLong2(System.currentTimeMillis(), "USER_NOT_ALLOWED_NOTIFICATION_PERMISSION")
                action!!.invoke()
                return kotlin.Unit
            }
        }
    }
}
