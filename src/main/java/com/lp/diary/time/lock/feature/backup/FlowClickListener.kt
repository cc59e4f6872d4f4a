/*
 * Handles clicks in the third-party import flow, with the behaviour chosen by kind. Kind 0 goes
 * back, and kind 1 advances the current step from overview to mood, tag, confirm and result. It
 * skips the mood or tag step when the analysed source has no moods or tags, and it holds on the
 * mood step until the mood mappings are complete. Any other kind builds and shows a themed dialog
 * giving the number of source tags that duplicate existing ones, and it wires the dialog's confirm
 * and cancel buttons to their own listeners.
 */
package com.lp.diary.time.lock.feature.backup

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.viewModelScope
import app.ui.click.ClickDispatcher
import androidx.core.graphics.ColorUtils
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.button.MaterialButton
import com.lp.diary.time.lock.R
import kotlinx.coroutines.launch
import mapping.MappingValidator
import app.media.preview.DialogShowListener
import app.theme.ActionClickListener
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.tasks.DialogBinding

class FlowClickListener(
    val activity: ThirdPartyImportFlowActivity,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> activity.navigateBack()
            // The step is read from the view model on each click; steps not listed here are
            // ignored.
            1 -> when (activity.viewModel().step) {
                ThirdPartyImportFlowActivity.Step.MOOD -> {
                    val entity = activity.analysis()
                    when {
                        // An incomplete mood mapping yields Unit, so the click leaves the user on
                        // the mood step.
                        !MappingValidator.isComplete(activity.viewModel().moodMappings, entity.sourceMoods) -> Unit
                        activity.analysis().sourceTags.isNotEmpty() -> activity.showTagStep()
                        else -> activity.showConfirmStep()
                    }
                }
                ThirdPartyImportFlowActivity.Step.TAG -> activity.showConfirmStep()
                // Goes to the first step that has data: with no source moods but three source
                // tags, the tag step is shown.
                ThirdPartyImportFlowActivity.Step.OVERVIEW -> {
                    when {
                        activity.analysis().sourceMoods.isNotEmpty() -> activity.showMoodStep()
                        activity.analysis().sourceTags.isNotEmpty() -> activity.showTagStep()
                        else -> activity.showConfirmStep()
                    }
                }
                ThirdPartyImportFlowActivity.Step.CONFIRM -> {
                    // Repeated taps while an import runs, or a tap with no analysed file, do
                    // nothing: startCommit sets the progress and state before it launches.
                    activity.viewModel().startCommit()
                }
                ThirdPartyImportFlowActivity.Step.RESULT -> activity.finishImport()
                else -> Unit
            }
            else -> {
                // A new Dialog and layout are built on every click of this kind.
                val dialog = Dialog(activity)
                val root = activity.layoutInflater.inflate(2131558538, null, false)
                // Every child view of the dialog layout is required
                fun missing(id: Int): Nothing =
                    throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
                // A view of the wrong type fails the cast with ClassCastException instead of
                // reaching missing.
                val cancelButton = D1_2.n(2131362123, root) as MaterialButton? ?: missing(2131362123)
                val container = D1_2.n(2131362346, root) as LinearLayout? ?: missing(2131362346)
                val messageView = D1_2.n(2131362347, root) as TextView? ?: missing(2131362347)
                val titleView = D1_2.n(2131362351, root) as TextView? ?: missing(2131362351)
                val frame = D1_2.n(2131362667, root) as FrameLayout? ?: missing(2131362667)
                val confirmButton = D1_2.n(2131363971, root) as MaterialButton? ?: missing(2131363971)
                // The root must be a NestedScrollView, or this cast throws.
                val bindResult = DialogBinding(
                    root as NestedScrollView, cancelButton, container, messageView,
                    titleView, frame, confirmButton, 11,
                )
                // Falls back to the default theme when the current theme is not ThemeColors.
                val entity = (ThemeTransitionManager.currentTheme() as? ThemeColors) ?: ThemeManager.defaultTheme()
                // n counts the source tags that isDuplicateTag flags and fills the count in the
                // message string.
                val n = activity.analysis().sourceTags.count {
                    activity.isDuplicateTag(it)
                }
                // The card gets a rounded fill in the theme's textColor plus elevation, so it
                // stands out on the transparent window.
                val fill = GradientDrawable().apply {
                    setColor(entity.textColor)
                    cornerRadius = activity.dp(24).toFloat()
                }
                bindResult.container.background = fill
                bindResult.container.elevation = activity.dp(16).toFloat()
                val model = GradientDrawable().apply {
                    // Alpha 36 out of 255 makes the frame's fill about 14% opaque baseColor.
                    setColor(ColorUtils.setAlphaComponent(entity.baseColor, 36))
                    cornerRadius = activity.dp(14).toFloat()
                }
                bindResult.frame.background = model
                bindResult.titleView.setTextColor(entity.subtitleColor)
                bindResult.messageView.apply {
                    setText(activity.getString(R.string.third_party_import_duplicate_tags_message, n))
                    // The ratio 0.64 takes 64% of subtitleColor and 36% of textColor.
                    setTextColor(ColorUtils.blendARGB(entity.textColor, entity.subtitleColor, 0.64f))
                }
                bindResult.confirmButton.also {
                    it.backgroundTintList = ColorStateList.valueOf(entity.baseColor)
                    it.setTextColor(entity.rippleColor)
                }
                bindResult.cancelButton.also {
                    // The ratio 0.06 leaves the cancel tint almost pure textColor, with 6% of
                    // subtitleColor.
                    it.backgroundTintList = ColorStateList.valueOf(ColorUtils.blendARGB(entity.textColor, entity.subtitleColor, 0.06f))
                    it.setTextColor(entity.subtitleColor)
                }
                ThirdPartyImportFlowActivity.applyPressScale(bindResult.confirmButton, 0.97f)
                ThirdPartyImportFlowActivity.applyPressScale(bindResult.cancelButton, 0.97f)
                // Both listeners receive the binding and the dialog.
                bindResult.confirmButton.setOnClickListener(ActionClickListener(7, activity, bindResult, dialog))
                bindResult.cancelButton.setOnClickListener(ClickDispatcher(bindResult, 16, dialog))
                dialog.setContentView(bindResult.root)
                dialog.setCanceledOnTouchOutside(true)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setOnShowListener(DialogShowListener(2, bindResult))
                dialog.show()
                // These window settings run after show(); the transparent background is set again
                // here alongside the dim and the size.
                dialog.window?.also {
                    it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    it.attributes = it.attributes.apply { dimAmount = 0.42f }
                    // The width is the screen width less dp(56), capped at dp(348): if dp(56)
                    // returned 168 and dp(348) returned 1044 on a 1080-pixel screen, the width
                    // would be min(912, 1044) = 912.
                    val width = minOf(
                        activity.resources.displayMetrics.widthPixels - activity.dp(56),
                        activity.dp(348),
                    )
                    it.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
        }
    }
}
