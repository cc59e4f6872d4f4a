package app.account.form

import com.lp.diary.time.lock.R
import android.os.Message
import android.view.View
import android.widget.CheckedTextView
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.ui.TrackSelectionView
import app.media.preview.SwitchItemHolder
import app.media.preview.ViewActionTask
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.internal.NavigationMenuItemView
import com.google.android.material.internal.NavigationMenuPresenter
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.navigation.NavigationBarMenuView
import com.google.common.collect.ImmutableList
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.feature.form.CHFormConfigurationActivity
import com.lp.diary.time.lock.feature.form.CHFormValidationActivity
import com.lp.diary.time.lock.feature.form.ForgetFormActivity
import app.lifecycle.task.LockUtils
import app.ui.graphics.CallHandler
import java.util.ArrayList

/**
 * One listener class serves many unrelated views. kind picks the branch, and target is cast to the
 * type that branch expects, so a kind paired with the wrong target throws ClassCastException on
 * the first click.
 */
class ViewClickListener(val kind: Int, val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (this.kind) {
            0 -> {
                val form = this.target as CHFormConfigurationActivity
                val passwordVisibility = 2131231234
                // input type 1 is plain text, 129 is a hidden password
                if (form.binder.passwordField.getInputType() == 1) {
                    // The field is switching to hidden, so the icon becomes the hide drawable, and
                    // the return skips the show path below.
                    val binder = form.binder
                    binder.passwordField.setInputType(129)
                    // Changing the input type can move the caret, so it is put back at the end to
                    // let typing continue after the existing text.
                    LockUtils.moveCursorToEnd(form.binder.passwordField)
                    com.bumptech.glide.Glide.getRetriever(form).get(form).load(R.drawable.icon_hide_psw_blue).i()
                        .into(form.binder.visibilityIcon)
                    return
                }
                // Any input type other than 1, including 129, counts as hidden and is switched to
                // plain text.
                val binder2 = form.binder
                binder2.passwordField.setInputType(1)
                LockUtils.moveCursorToEnd(form.binder.passwordField)
                val glide = com.bumptech.glide.Glide.getRetriever(form).get(form)
                glide.load(passwordVisibility).i().into(form.binder.visibilityIcon)
            }

            1 -> {
                // This is the same toggle as kind 0, applied to this screen's field and icon.
                val form = this.target as CHFormValidationActivity
                val passwordVisibility = 2131231234
                // input type 1 is plain text, 129 is a hidden password
                if (form.binder.eventLog.getInputType() == 1) {
                    val binding = form.binder
                    binding.eventLog.setInputType(129)
                    LockUtils.moveCursorToEnd(form.binder.eventLog)
                    com.bumptech.glide.Glide.getRetriever(form).get(form).load(R.drawable.icon_hide_psw_blue).i()
                        .into(form.binder.bitmapCache)
                    return
                }
                val binding2 = form.binder
                binding2.eventLog.setInputType(1)
                LockUtils.moveCursorToEnd(form.binder.eventLog)
                val validationGlide = com.bumptech.glide.Glide.getRetriever(form).get(form)
                validationGlide.load(passwordVisibility).i().into(form.binder.bitmapCache)
            }

            2 -> {
                val form = this.target as ForgetFormActivity
                val passwordVisibility = 2131231234
                // input type 1 is plain text, 129 is a hidden password
                if (form.binder.stitchColors.getInputType() == 1) {
                    val binding = form.binder
                    binding.stitchColors.setInputType(129)
                    LockUtils.moveCursorToEnd(form.binder.stitchColors)
                    com.bumptech.glide.Glide.getRetriever(form).get(form).load(R.drawable.icon_hide_psw_blue).i()
                        .into(form.binder.errorLog)
                    return
                }
                val binding2 = form.binder
                binding2.stitchColors.setInputType(1)
                LockUtils.moveCursorToEnd(form.binder.stitchColors)
                val forgetGlide = com.bumptech.glide.Glide.getRetriever(form).get(form)
                forgetGlide.load(passwordVisibility).i().into(form.binder.errorLog)
            }

            3 -> (this.target as BottomSheetDialog).dismiss()
            4 -> (this.target as SwitchItemHolder).toggle.toggle(true, true)
            5 -> (this.target as SwitchButton).toggle(true, true)
            else -> error("kind " + kind + ": library copy, see ViewClickListenerLibraryCopies.kt")
        }
    }
}
