package app.account.form

import com.lp.diary.time.lock.feature.form.CHFormValidationActivity

/**
 * Kind 0 runs when a sign-in request has had no reply for a second: while the activity still
 * waits ([CHFormValidationActivity.flag]) it shows the verification dialog. Kind 1 runs after the
 * reply and dismisses that dialog, if one is shown.
 */
class VerificationDialogRunnable(private val activity: CHFormValidationActivity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                if (!activity.flag || activity.isFinishing || activity.isDestroyed || activity.helper != null) return
                val dialog = VerificationDialogFragment()
                activity.helper = dialog
                dialog.show(activity.supportFragmentManager, "VerificationDialogFragment")
            }
            else -> {
                activity.helper?.dismissAllowingStateLoss()
                activity.helper = null
            }
        }
    }
}
