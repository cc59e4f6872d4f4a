/*
 * Builds and shows the rating prompt. The theme decides dark mode, and one FloatRef is shared by
 * the confirm action and the binder, so the chosen rating travels from the stars to the button
 * click. The first entry of ICON_RES is used with a fixed title and an empty content string.
 */
package app.dialog4

import android.app.Activity
import app.rating.RatingTarget
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DialogButton
import com.lp.diary.time.lock.feature.dialog.GlassAlertDialog.Layout
import kotlin.jvm.internal.Ref.FloatRef

object RatingDialogs {

    val ICON_RES: IntArray
    val TITLE_RES: IntArray

    fun showRatingDialog(activity: Activity, rating: RatingTarget, reviewFlag: Boolean) {
        var dark: Boolean
        // Any failure while reading the theme falls back to light mode instead of stopping the
        // dialog.
        try {
            val d = ThemeTransitionManager.getCurrentTheme()
            val c = d as? ThemeColors ?: ThemeManager.getCurrentTheme()
            dark = c.isDarkMode()
        } catch (e: Exception) {
            e.printStackTrace()
            dark = false
        }

        val colors = AppDialogs.buildColors(dark)
        val ratingBar = FloatRef()
        val titleRes = activity.getText(2131953526) // TITLE_RES[0]
        val iconRes = ICON_RES[0]

        val styleLayout = Layout.Prompt
        val confirmTitle = activity.getText(2131953524)
        // reviewFlag reaches RatingDialogAction as its dark argument, which that class passes on
        // to the review request.
        val btnAction = RatingDialogAction(ratingBar, rating, activity, reviewFlag)
        val confirmButton = DialogButton(confirmTitle, onClick = { btnAction(it) })
        val content = "" // 提示内容

        AppDialogs.createAlertDialog(
            activity,
            titleRes,
            content,
            confirmButton, // confirmBtn
            null,
            null,
            iconRes,
            null,
            null,
            styleLayout,
            false,
            0,
            RatingDialogBinder(dark, colors, rating, ratingBar),
            14768
        )
    }

    /**
     * Runs when the object is first initialised, so the arrays are filled before showRatingDialog
     * can read ICON_RES.
     */
    init {
        ICON_RES = intArrayOf(
            2131231278, 2131231274, 2131231275,
            2131231276, 2131231277, 2131231278
        )
        TITLE_RES = intArrayOf(
            2131953526, 2131953519, 2131953520,
            2131953521, 2131953522, 2131953523
        )
    }
}
