/*
 * Shows one of two sync dialogs on the given activity when run, chosen by kind: 0 builds a custom
 * dialog tinted with the current theme's adjusted base colour, and any other value shows an option
 * dialog.
 */
package com.lp.diary.time.lock.feature.sync

import androidx.appcompat.app.AppCompatActivity
import androidx.work.impl.model.f
import app.theme.ThemeColors
import com.lp.diary.time.lock.feature.dialog.DialogActionHandler2
import app.dialog.DialogHelper
import app.theme.transition.ThemeTransitionManager

class ShowSyncDialogRunnable(
    private val activity: AppCompatActivity,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val dialogTitle = f.k(2131953694)
                val info = f.k(2131953692)
                val buttonLabel = f.k(2131953693)
                val staticsColor = ThemeTransitionManager.instance
                // The current theme must be a ThemeColors or this cast throws.
                val baseColor = (staticsColor.getCurrentTheme() as ThemeColors).adjustColor((staticsColor.getCurrentTheme() as ThemeColors).getBaseColor())
                val okText = f.k(2131951902)
                // The dialog's action goes to DialogActionHandler2 with code 3, while
                // ShowSyncErrorRunnable passes code 4 for its account case.
                val action = DialogActionHandler2(
                    activity,
                    3
                )
                DialogHelper.showCustomDialog(
                    activity,
                    null,
                    null,
                    null,
                    info,
                    dialogTitle,
                    buttonLabel,
                    baseColor,
                    okText,
                    null,
                    null,
                    false,
                    null,
                    false,
                    action,
                    null,
                    null
                )
            }

            else -> {
                // Any kind other than 0 lands here, so an unexpected value shows this option
                // dialog rather than nothing.
                val subtitle = f.k(2131951920)
                val info = f.k(2131951919)
                // The option dialog gets a numeric resource id, the subtitle and info text, true,
                // and two null arguments.
                com.lp.diary.time.lock.feature.dialog.AppDialogs.showOptionDialog(
                    activity,
                    2131231249,
                    subtitle,
                    info,
                    true,
                    null,
                    null
                )
            }
        }
    }
}
