/*
 * Handles clicks and results on the email account screen, choosing an action by type. When any
 * cloud drive authorization exists, logout first asks for confirmation through a dialog whose
 * confirm callback is a new handler of type 5. Account deletion opens a confirm dialog. The
 * fallback branch receives a deletion result and posts the matching toast runnable to the UI
 * thread. Each invocation returns Unit.
 */
package app.account.form

import android.content.ClipData
import android.content.ClipboardManager
import android.widget.ImageView
import android.widget.TextView
import app.dialog.DialogHelper
import app.dialog2.TaskDispatcher
import app.common.util.ColorResolver
import app.diary.dispatch.LambdaDispatcher
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.toast.ToastHelper
import app.util6.ErrorReporter
import androidx.work.impl.model.f
import china.user.ChinaUserCoreInfo
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.backup.BackupSettings
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.form.CHEmailAccountManagerActivity
import per.goweii.layer.dialog.DialogLayer

class EmailAccountClickHandler(private val activity: CHEmailAccountManagerActivity, private val type: Int) :
    Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (type) {
            0 -> {
                val imageView = p1 as ImageView
                activity.finish()
            }
            1 -> {
                val cardView = p1 as MaterialCardView
                // Cloud auth counts as present if the server-managed Ali drive auth exists, if
                // Baidu drive auth exists locally, or if the Baidu backup setting is on; for
                // example, an account with only baiduPanEnabled set still gets the confirmation
                // dialog.
                val tokenManager = ErrorReporter.getAuthHandler()
                val hasAliAuth = tokenManager.hasLocalServerManagedAliPanAuth()
                val hasBaiduAuth = tokenManager.hasLocalBaiduPanAuth() || BackupSettings.baiduPanEnabled
                if (hasAliAuth || hasBaiduAuth) {
                    val message = activity.getString(R.string.text_formconfig_logout_with_cloud, activity.getString(R.string.app_name))
                    AppDialogs.showLayerDialog(activity, message, null, EmailAccountClickHandler(activity, 5), 12)
                } else {
                    activity.logout(activity.getString(R.string.text_logout_success))
                }
            }
            2 -> {
                // The cast allows null, which is passed unchanged to updateAccountInfo.
                val userInfo = p1 as ChinaUserCoreInfo?
                activity.updateAccountInfo(userInfo)
            }
            3 -> {
                val textView = p1 as TextView
                // An empty accountId skips copying and shows no toast.
                if (activity.accountId.length > 0) {
                    val clipboard = activity.getSystemService("clipboard") as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("account", activity.accountId))
                    ToastHelper.showSuccess(activity.getString(R.string.copy_success), false)
                }
            }
            4 -> {
                val cardView = p1 as MaterialCardView
                val dispatcher = TaskDispatcher(5, activity)
                val titleString = f.k(R.string.delete_account_title)
                val messageString = f.k(R.string.delete_account_message)
                val delString = f.k(R.string.del)
                val deleteColor = ColorResolver.resolveColor(R.color.delete_confirm_color)
                val cancelString = f.k(R.string.cancel)
                // Uses ThemeManager's theme when the transition manager's current theme is not
                // ThemeColors, and that theme's nav color is passed into the dialog.
                var theme = ThemeTransitionManager.getCurrentTheme()
                if (theme !is ThemeColors) {
                    theme = ThemeManager.getCurrentTheme()
                }
                DialogHelper.showCustomDialog(activity, null, null, null, titleString, messageString, delString, deleteColor, cancelString, theme.getNavColor(), null, false, null, false, LambdaDispatcher(16, dispatcher), null, null)
            }
            5 -> {
                // Confirm callback of the logout dialog opened in type 1; it logs out the same way
                // as the path with no cloud auth.
                val dialogLayer = p1 as DialogLayer
                activity.logout(activity.getString(R.string.text_logout_success))
            }
            else -> {
                // runOnUiThread keeps the logout or error toast on the UI thread whatever thread
                // delivers this result; true posts the runnable of type 0 and false posts type 1.
                val isSuccess = p1 as Boolean
                if (isSuccess) {
                    activity.runOnUiThread(EmailAccountToastRunnable(activity, 0))
                } else {
                    activity.runOnUiThread(EmailAccountToastRunnable(activity, 1))
                }
            }
        }
        return Unit
    }
}
