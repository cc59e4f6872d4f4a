package app.account.form

import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.form.CHFormConfigurationActivity
import app.lifecycle.task.LockUtils

// App branch of ViewClickListener moved verbatim: no call site builds kind 0 (CHFormConfigurationActivity
// sets no ViewClickListener), and its binder (app.diary.ActivityBinding) has no passwordField or
// visibilityIcon. Stays in pending.
private class ViewClickListenerUnreached(val kind: Int, val target: Any) {
    fun onClick() {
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

        }
    }
}
