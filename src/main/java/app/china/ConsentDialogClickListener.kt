/*
 * Button listener for the launch consent dialog. Kind 0 cancels the dialog and reports false to
 * the callback, and any other kind stores isShowPrivacy as true, cancels the dialog and reports
 * true.
 */
package app.china

import android.view.View
import app.launch.LaunchDialogHandler
import app.common2.PrefsStore
import app.common.util.AppContextProvider
import layout.PreferenceFactory

class ConsentDialogClickListener(
    private val dialog: androidx.appcompat.app.AlertDialog,
    private val callback: LaunchDialogHandler,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {

                dialog.cancel()
                callback.invoke(false)
            }

            else -> {
                // 首次使用时初始化偏好存储
                if (PrefsStore.instance == null) {
                    val context = AppContextProvider.context
                    val store = PrefsStore(17)
                    // Preferences are opened with mode 0 under the package name plus
                    // "_preferences"; once instance is non-null this setup is skipped on later
                    // clicks.
                    PrefsStore.prefs = PreferenceFactory.openPreferences(0, context.applicationContext, context.packageName, "_preferences")
                    PrefsStore.instance = store
                }
                // Consent is stored before the callback runs, so anything reacting to true already
                // finds the flag written.
                PrefsStore.putBoolean2("isShowPrivacy", true)
                dialog.cancel()
                callback.invoke(true)
            }
        }

    }
}
