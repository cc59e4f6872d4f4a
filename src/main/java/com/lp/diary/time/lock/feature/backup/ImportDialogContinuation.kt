/*
 * Checks on the IO dispatcher whether a backup exists, then either goes straight to the import
 * flow or shows a themed confirmation dialog. In the dialog, confirm runs a CloudSwitchTask and
 * cancel opens the import flow. Both buttons go through a DialogClickHandler that shares one
 * BooleanRef and one holder. The holder keeps the dialog root and card so the show listener and
 * click handlers can animate the same views.
 */
package com.lp.diary.time.lock.feature.backup

import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.WindowManager
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.work.impl.model.e_2
import app.theme.ThemeManager
import androidx.core.graphics.ColorUtils
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.button.MaterialButton
import com.lp.diary.time.lock.data.cloud.CloudSwitchTask
import app.notebook.ui.ShowListener
import app.common.AppUtils as DisplayUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.theme.ThemeColors
import app.onboarding.TouchFeedbackListener
import kotlin.jvm.internal.Ref
import kotlin.math.min

internal suspend fun ThirdPartyImportSourceActivity.importDialogContinuation() {
    val hasBackup = withContext(Dispatchers.IO) { BackupPresenceChecker(this@importDialogContinuation).run() }
    // Cleared before the finishing check, so the flag resets even when the activity is closing.
    pendingImport = false
    // Nothing is started or shown once the activity is finishing or destroyed, since a dialog
    // needs a live activity window.
    if (isFinishing || isDestroyed) return
    if (!hasBackup) {
        startActivity(Intent(this, ThirdPartyImportFlowActivity::class.java))
        return
    }
    val onConfirm = CloudSwitchTask(7, this)
    // Cancel goes on with the import without the backup first.
    val onCancel = { startActivity(Intent(this, ThirdPartyImportFlowActivity::class.java)) }
    val dialog = Dialog(this)
    val view = layoutInflater.inflate(2131558536, null, false)
    // Returning Nothing lets this follow each ?: below, so every view value is non-null or the
    // call throws with the resource name.
    fun missingView(id: Int): Nothing =
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    val confirmButton = D1_2.n(2131361933, view) as MaterialButton? ?: missingView(2131361933)
    val cancelButton = D1_2.n(2131362255, view) as MaterialButton? ?: missingView(2131362255)
    val card = D1_2.n(2131362346, view) as LinearLayout? ?: missingView(2131362346)
    val messageText = D1_2.n(2131362347, view) as TextView? ?: missingView(2131362347)
    val iconView = D1_2.n(2131362349, view) as ImageView? ?: missingView(2131362349)
    val titleText = D1_2.n(2131362351, view) as TextView? ?: missingView(2131362351)
    val iconContainer = D1_2.n(2131362667, view) as FrameLayout? ?: missingView(2131362667)
    // The inflated root itself becomes the dialog content; the cast throws ClassCastException if
    // the layout root is not a NestedScrollView.
    val scrollRoot = view as NestedScrollView
    // Holds the dialog root and its card for the show and click animations.
    val holder = e_2()
    holder.a = scrollRoot
    holder.b = card
    // A theme that is not ThemeColors falls back to the default theme.
    val theme = ThemeManager.instance.currentTheme() as? ThemeColors ?: ThemeManager.defaultTheme()
    // One ease-out curve is shared by the touch feedback, the click handlers and the show
    // animation.
    val interpolator = PathInterpolator(0.23f, 1.0f, 0.32f, 1.0f)
    // The same flag object goes to both click handlers, so they read and write one shared value.
    val handled = Ref.BooleanRef()
    val cardBackground = GradientDrawable()
    cardBackground.setColor(theme.cardColor)
    cardBackground.cornerRadius = DisplayUtils.dpToPx(this, 24).toFloat()
    card.background = cardBackground
    card.elevation = DisplayUtils.dpToPx(this, 16).toFloat()
    val iconBackground = GradientDrawable()
    // Alpha 36 out of 255 gives the icon tile roughly a 14% accent tint.
    iconBackground.setColor(ColorUtils.setAlphaComponent(theme.accentColor, 36))
    iconBackground.cornerRadius = DisplayUtils.dpToPx(this, 14).toFloat()
    iconContainer.background = iconBackground
    iconView.imageTintList = ColorStateList.valueOf(theme.accentColor)
    titleText.setTextColor(theme.textColor)
    // The message colour sits 64% of the way from the card colour to the text colour, so it is
    // softer than the title.
    messageText.setTextColor(ColorUtils.blendARGB(theme.cardColor, theme.textColor, 0.64f))
    confirmButton.backgroundTintList = ColorStateList.valueOf(theme.accentColor)
    confirmButton.setTextColor(theme.dayTextColor)
    cancelButton.backgroundTintList =
        ColorStateList.valueOf(ColorUtils.blendARGB(theme.cardColor, theme.textColor, 0.06f))
    cancelButton.setTextColor(theme.textColor)
    confirmButton.setOnTouchListener(TouchFeedbackListener(7, interpolator))
    cancelButton.setOnTouchListener(TouchFeedbackListener(7, interpolator))
    confirmButton.setOnClickListener(DialogClickHandler(onConfirm, handled, holder, interpolator, dialog, 0))
    cancelButton.setOnClickListener(DialogClickHandler(onCancel, handled, holder, interpolator, dialog, 1))
    dialog.setContentView(scrollRoot)
    dialog.setCanceledOnTouchOutside(true)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.setOnShowListener(ShowListener(holder, 2, interpolator))
    dialog.show()
    val dialogWindow = dialog.window
    if (dialogWindow != null) {
        dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // dimAmount 0.42 sets how dark the dim is.
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val attributes = dialogWindow.attributes
        attributes.dimAmount = 0.42f
        dialogWindow.attributes = attributes
        // The width is capped by both screen margins and a maximum. If dpToPx gives 168 for 56 and
        // 1044 for 348, a 1080 px screen gets min(912, 1044) = 912. The -2 height wraps content.
        dialogWindow.setLayout(
            min(
                resources.displayMetrics.widthPixels - DisplayUtils.dpToPx(this, 56),
                DisplayUtils.dpToPx(this, 348)
            ),
            -2
        )
    }
}
