/*
 * Routes a dialog event to one of twelve handlers picked by the integer action code fixed at
 * construction, and returns Unit whichever branch runs. Each handler casts its argument to the
 * type that action expects (a DialogLayer, Dialog, MaterialCardView or Boolean) and then runs the
 * optional callback. Actions 6 and 10 and the fallback dismiss the Dialog before the callback,
 * action 3 dismisses it after, and actions 4 and 5 act only on true.
 */
package app.dialog

import android.app.Dialog
import app.common2.PrefsStore
import app.dispatch4.AppUtils
import com.google.android.material.card.MaterialCardView
import layout.PreferenceFactory
import per.goweii.layer.dialog.DialogLayer

/**
 * The callback may be null for handlers that use safe calls. Actions 2, 3 and 9, and action 4 when
 * given true, force-unwrap it and throw NullPointerException if it is missing.
 */
class DialogActionHandler(
    private val action: Int,
    private val callback: (() -> Any?)?
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        // Any code outside 0 to 10 falls to handleCancelUser, so an unknown code still dismisses a
        // Dialog.
        when (action) {
            0 -> handlePositive(p1, callback)
            1 -> handleDismiss(p1, callback)
            2 -> handlePermission(p1, callback)
            3 -> handleCancel(p1, callback)
            4 -> handleNegativeLogout(p1, callback)
            5 -> handleNegative(p1, callback)
            6 -> handleNegativeSignLogout(p1, callback)
            7 -> handlePositiveStart(p1, callback)
            8 -> handlePositiveNext(p1, callback)
            9 -> handlePositivePermission(p1, callback)
            10 -> handlePositiveLogout(p1, callback)
            else -> handleCancelUser(p1, callback)
        }
        return Unit
    }

    private fun handlePositive(p1: Any?, callback: (() -> Any?)?) {
        // The cast throws ClassCastException for anything other than a DialogLayer, so the
        // callback never runs for a wrong argument type.
        val dialog = p1 as DialogLayer
        callback?.invoke()
    }

    private fun handleDismiss(p1: Any?, callback: (() -> Any?)?) {
        val dialog = p1 as DialogLayer
        callback?.invoke()
    }

    private fun handlePermission(p1: Any?, callback: (() -> Any?)?) {
        val view = p1 as MaterialCardView
        callback!!.invoke()
    }

    private fun handleCancel(p1: Any?, callback: (() -> Any?)?) {
        val dialog = p1 as Dialog
        // The callback runs before dismiss is called, the reverse of actions 6 and 10 and the
        // fallback.
        callback!!.invoke()
        dialog.dismiss()
    }

    private fun handleNegativeLogout(p1: Any?, callback: (() -> Any?)?) {
        // A false value does nothing here, while true needs a non-null callback; action 5 instead
        // skips a null callback quietly.
        val isChecked = p1 as Boolean
        if (isChecked) {
            callback!!.invoke()
        }
    }

    private fun handleNegative(p1: Any?, callback: (() -> Any?)?) {
        val isChecked = p1 as Boolean
        if (isChecked && callback != null) {
            callback.invoke()
        }
    }

    private fun handleNegativeSignLogout(p1: Any?, callback: (() -> Any?)?) {
        val dialog = p1 as Dialog
        dialog.dismiss()
        callback?.invoke()
    }

    private fun handlePositiveStart(p1: Any?, callback: (() -> Any?)?) {
        val dialog = p1 as DialogLayer
        callback?.invoke()
    }

    private fun handlePositiveNext(p1: Any?, callback: (() -> Any?)?) {
        val dialog = p1 as DialogLayer
        callback?.invoke()
    }

    private fun handlePositivePermission(p1: Any?, callback: (() -> Any?)?) {
        val dialog = p1 as DialogLayer
        // Lazily creates the shared preference store on first use.
        if (PrefsStore.instance == null) {
            val context = AppUtils.context
            val store = PrefsStore(17)
            // Prefs is assigned before instance, so code that checks instance finds prefs already
            // set.
            PrefsStore.prefs = PreferenceFactory.getPreferences(
                0, context.applicationContext, context.packageName, "_preferences"
            )
            PrefsStore.instance = store
        }
        PrefsStore.instance!!
        // The epoch milliseconds are passed before the callback runs, so they are recorded even if
        // the callback throws.
        PrefsStore.putLong2(System.currentTimeMillis(), "USER_CANCELLED_NOTIFICATION_PERMISSION_DIALOG")
        callback!!.invoke()
    }

    private fun handlePositiveLogout(p1: Any?, callback: (() -> Any?)?) {
        val dialog = p1 as Dialog
        dialog.dismiss()
        callback?.invoke()
    }

    private fun handleCancelUser(p1: Any?, callback: (() -> Any?)?) {
        val dialog = p1 as Dialog
        dialog.dismiss()
        callback?.invoke()
    }
}
