/*
 * Dispatches dialog results for account, backup, feedback and VIP-expiry prompts, and the action
 * code chosen at construction decides how the single argument is read. Codes 0, 1, 3 and 4 expect
 * a Boolean answer, code 2 a DialogLayer, and any other code a VipStatus. Code 0 either opens
 * login management or builds a themed two-button delete-account dialog whose result returns to a
 * new handler with code 1. The VIP branch limits its reminders with timestamps kept in PrefsStore.
 */
package com.lp.diary.time.lock.feature.dialog

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import appinfo.AppInfoUtil
import com.google.android.gms.internal.measurement.W1_2
import com.lp.common.uimodule.feedback.FeedBackActivity
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.backup.BackupActivity
import com.lp.diary.time.lock.feature.sync.CloudDispatchFunction
import app.dialog.DialogHelper
import kotlin.Unit
import per.goweii.layer.dialog.DialogLayer
import app.common2.DateTimeHelper
import app.common2.PrefsStore
import app.util6.ErrorReporter
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.common.util.ColorResolver
import userstatus.LayerActionFunction
import userstatus.VipLapseState as VipStatus

class DialogActionHandler2(
    val activity: AppCompatActivity,
    val action: Int,
) : Function1<Any?, Any?> {

    override fun invoke(p0: Any?): Any? {
        val b = activity
        // Because the argument's type depends on action, a handler built with the wrong code fails
        // at the cast with a ClassCastException.
        when (action) {
            0 -> {
                // A true answer goes straight to login management, while false asks for
                // confirmation first.
                if (p0 as Boolean) {
                    ErrorReporter.getInstance().jump2LoginOrLoginManagement(b)
                } else {
                    val c = ColorResolver.getColor(R.color.fixed_colorPrimary)
                    val c2 = ColorResolver.getColor(R.color.text_hex_22)
                    val c3 = ColorResolver.getColor(R.color.text_hex_22)
                    val string = androidx.work.impl.model.f.k(R.string.label_delete)
                    val title = androidx.work.impl.model.f.k(R.string.text_delete_logout_hint)
                    val title2 = androidx.work.impl.model.f.k(R.string.text_delete_account)
                    // Falls back to the default theme's base color when the current transition
                    // theme is not a ThemeColors.
                    val color = ((ThemeTransitionManager.getCurrentTheme() as? ThemeColors) ?: ThemeManager.getDefaultTheme()).getBaseColor()
                    // Only a true answer from this dialog leads anywhere, since code 1 ignores
                    // false.
                    DialogHelper.showTwoButtonDialog(b, c, c2, title, string, title2, color, c3, DialogActionHandler2(b, 1))
                }
            }
            1 -> {
                val event = p0 as Boolean
                if (event) {
                    ErrorReporter.getInstance().jump2LoginOrLoginManagement(b)
                }
            }
            2 -> {
                val it = p0 as DialogLayer
                b.startActivity((Intent(b, BackupActivity::class.java)).putExtras(W1_2.x(*arrayOf())))
            }
            3 -> {
                if ((p0 as Boolean)) {
                    b.startActivity((Intent(b, FeedBackActivity::class.java)).putExtras(W1_2.x(*arrayOf())))
                }
            }
            4 -> {
                if ((p0 as Boolean)) {
                    ErrorReporter.getInstance().jump2LoginOrLoginManagement(b)
                }
            }
            else -> {
                val state = p0 as VipStatus
                // Each VIP reminder is shown at most once per day
                if (state == VipStatus.RECLAIMED) {
                    ColorResolver.prepare()
                    // 0L is read when no reminder time has been stored yet.
                    val value = PrefsStore.getLong(0L, "NOTIFY_VIP_TIMEOUT_TIME")
                    val isSameDay = DateTimeHelper.isSameDay(value, System.currentTimeMillis())
                    if (!isSameDay) {
                        val eventBus = b
                        val string = androidx.work.impl.model.f.k(R.string.vip_dialog_theme_vip_timeout_tips)
                        val a = CloudDispatchFunction(29)
                        AppDialogs.showLayerDialog(eventBus, string, null, a, 12)
                        ColorResolver.prepare()
                        // Written after the dialog is requested, whatever the user then does, so
                        // the reminder stays quiet for the rest of that day.
                        PrefsStore.putLong(System.currentTimeMillis(), "NOTIFY_VIP_TIMEOUT_TIME")
                    }
                } else if (state == VipStatus.WARNED) {
                    ColorResolver.prepare()
                    val value = PrefsStore.getLong(0L, "NOTIFY_VIP_WILL_TIMEOUT_TIME")
                    val isSameDay = DateTimeHelper.isSameDay(value, System.currentTimeMillis())
                    if (!isSameDay) {
                        val eventBus = b
                        val string = androidx.work.impl.model.f.k(R.string.vip_dialog_theme_vip_will_timeout_tips)
                        val a = LayerActionFunction(0)
                        AppDialogs.showLayerDialog(eventBus, string, null, a, 12)
                        ColorResolver.prepare()
                        PrefsStore.putLong(System.currentTimeMillis(), "NOTIFY_VIP_WILL_TIMEOUT_TIME")
                    }
                }
            }
        }
        return Unit
    }
}
