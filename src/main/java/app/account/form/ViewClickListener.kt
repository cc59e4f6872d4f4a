/*
 * Serves as one click listener for several views, with kind choosing the action and target cast to
 * the type that action needs. Kinds 1 and 2 switch a password field between visible and hidden
 * text on the login and forgot-password screens and swap the eye icon to match. Kind 3 dismisses a
 * bottom sheet, 4 toggles a SwitchItemHolder's switch and 5 toggles a SwitchButton. Kind 0 and
 * kinds above 5 throw IllegalStateException through error(), and a target of the wrong type fails
 * the cast.
 */
package app.account.form

import com.lp.diary.time.lock.R
import android.os.Message
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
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

class ViewClickListener(val kind: Int, val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (this.kind) {
            0 -> error("kind 0: CHFormConfigurationActivity's binder has no passwordField or visibilityIcon and nothing builds this kind, see ViewClickListenerUnreached.kt")

            1 -> {
                val form = this.target as CHFormValidationActivity
                // The field is the same eventLog password input that FormValidationAction reads,
                // and bitmapCache holds its eye icon.
                val passwordVisibility = 2131231234
                // input type 1 is plain text, 129 is a hidden password
                if ((form.binder.eventLog as EditText).inputType == 1) {
                    val binding = form.binder
                    (binding.eventLog as EditText).inputType = 129
                    // This is called after every inputType change, so the caret stays after the
                    // typed text in both directions.
                    LockUtils.moveCursorToEnd(form.binder.eventLog as EditText)
                    // dontAnimate loads the icon without Glide's transition, so the swap shows at
                    // once.
                    com.bumptech.glide.Glide.with(form).load(R.drawable.icon_hide_psw_blue).dontAnimate()
                        .into(form.binder.bitmapCache as android.widget.ImageView)
                    return
                }
                // Any type other than plain text, not only 129, is switched to visible here.
                val binding2 = form.binder
                (binding2.eventLog as EditText).inputType = 1
                LockUtils.moveCursorToEnd(form.binder.eventLog as EditText)
                val validationGlide = com.bumptech.glide.Glide.with(form)
                validationGlide.load(passwordVisibility).dontAnimate().into(form.binder.bitmapCache as android.widget.ImageView)
            }

            2 -> {
                val form = this.target as ForgetFormActivity
                // Here stitchColors is the new password field that ForgetFormAction reads, not the
                // email field it is on the login screen, and errorLog holds the icon.
                val passwordVisibility = 2131231234
                // input type 1 is plain text, 129 is a hidden password
                if ((form.binder.stitchColors as EditText).inputType == 1) {
                    val binding = form.binder
                    (binding.stitchColors as EditText).inputType = 129
                    LockUtils.moveCursorToEnd(form.binder.stitchColors as EditText)
                    com.bumptech.glide.Glide.with(form).load(R.drawable.icon_hide_psw_blue).dontAnimate()
                        .into(form.binder.errorLog as android.widget.ImageView)
                    return
                }
                val binding2 = form.binder
                (binding2.stitchColors as EditText).inputType = 1
                LockUtils.moveCursorToEnd(form.binder.stitchColors as EditText)
                val forgetGlide = com.bumptech.glide.Glide.with(form)
                forgetGlide.load(passwordVisibility).dontAnimate().into(form.binder.errorLog as android.widget.ImageView)
            }

            3 -> (this.target as BottomSheetDialog).dismiss()
            4 -> (this.target as SwitchItemHolder).toggle.toggle(true, true)
            5 -> (this.target as SwitchButton).toggle(true, true)
            else -> error("kind " + kind + ": library copy, see ViewClickListenerLibraryCopies.kt")
        }
    }
}
