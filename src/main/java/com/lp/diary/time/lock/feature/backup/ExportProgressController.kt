package com.lp.diary.time.lock.feature.backup

import android.os.Handler
import androidx.work.impl.model.f
import app.common.util.ColorResolver
import app.diary.DiaryActionHandler
import app.launch.BaseActivity
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import com.lp.common.uimodule.progress.WaitProgressDialogFragment
import com.lp.diary.time.lock.R

/**
 * Controls the export progress dialog: picks up a fragment that is already attached to [activity],
 * binds the listener to it and applies the current theme colors.
 */
internal class ExportProgressController(
    val activity: BaseActivity,
    @JvmField val mainHandler: Handler,
    val onDismiss: () -> Unit,
) {
    /**
     * Null until a tagged fragment is found, and a later refresh that finds none leaves it
     * unchanged.
     */
    var progressDialog: WaitProgressDialogFragment? = null

    val progressListener: DiaryActionHandler =
        DiaryActionHandler(17, this)

    init {
        // Runs at construction, so a fragment that is already attached is rebound without an extra
        // call.
        refreshFragment()
    }

    /** Rebinds the listener and theme colors to the progress fragment, if one is attached. */
    fun refreshFragment() {
        val fragment = activity.supportFragmentManager.findFragmentByTag(
            "ExportProgressDialogFragment"
        ) as? WaitProgressDialogFragment ?: return
        progressDialog = fragment
        // The dialog's cancel button cancels the export; its secondary button closes the dialog.
        val buttons = object : dialogs.JsonlLineReader {
            override fun doPositive(observerId: String?) = progressListener.onProgressCancel(fragment)
            override fun doNegative(observerId: String?) = progressListener.onDialogDismissed(fragment)
        }
        fragment.bind(buttons, "", null, WaitProgressDialogFragment.DialogMode.STANDARD)
        // The transition manager's theme is preferred, with ThemeManager as the fallback when it
        // is not ThemeColors.
        val themeColors = ThemeTransitionManager.getCurrentTheme() as? ThemeColors ?: ThemeManager.getCurrentTheme()
        fragment.updateState(
            ColorResolver.getColor(R.color.white),
            themeColors.dayTextColor,
            f.k(R.string.version_error_check_button),
            themeColors.subtitleColor,
            "",
            false,
            themeColors.baseColor,
            ColorResolver.getColor(R.color.color_efefef_dark_f5f5f5_light),
        )
    }

    /**
     * This export's own cancel action (DiaryActionHandler kind 17); when set it runs instead of
     * raising BackupCancelFlag.
     */
    var onCancel: (() -> Unit)? = null

    /** Closes the progress dialog, detaching its observers first, forgets it and runs onDismiss. */
    fun finish() {
        progressDialog?.dismissAndDetach()
        progressDialog = null
        onDismiss()
    }

    /** Posts the follow-up work to the main thread. */
    fun showProgressLater() {
        mainHandler.post(com.airbnb.lottie.k_2(9, this))
    }
}
