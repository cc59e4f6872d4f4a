/*
 * Callback for the consent dialogs that picks its behaviour by index. Index 0 continues the launch
 * on agreement and finishes the activity on refusal. Any other index first does nothing if the
 * activity is finishing or destroyed. On agreement it dismisses and clears agreementDialog before
 * continuing. On refusal it shows a non-cancelable confirmation dialog with
 * LaunchDialogClickListener buttons and stores it in agreementDialog.
 */
package app.launch

import androidx.appcompat.app.AlertDialog
import com.lp.diary.time.lock.activity.LaunchActivity

class LaunchDialogHandler(private val activity: LaunchActivity, private val index: Int) :
    (Boolean) -> Unit {
    override fun invoke(agreed: Boolean) {
        when (index) {
            0 -> {
                if (agreed) {
                    activity.continueLaunch()
                } else {
                    activity.finish()
                }
            }
            else -> {
                val launchActivity = activity
                // Stops dialog work once the activity is going away, since showing a dialog there
                // can fail.
                if (launchActivity.isFinishing || launchActivity.isDestroyed) {
                    return
                }
                if (agreed) {
                    launchActivity.agreementDialog?.dismiss()
                    launchActivity.agreementDialog = null
                    launchActivity.continueLaunch()
                } else {
                    // Stops a second confirmation dialog from stacking on one that is already
                    // visible.
                    if ((launchActivity.agreementDialog?.isShowing) == true) {
                        return
                    }
                    val builder = AlertDialog.Builder(launchActivity)
                    builder.setTitle(2131953831)
                    builder.setMessage(2131953829)
                    builder.setCancelable(false)
                    builder.setPositiveButton(2131953830, LaunchDialogClickListener(launchActivity, 0))
                    builder.setNegativeButton(2131953828, LaunchDialogClickListener(launchActivity, 1))
                    val create = builder.create()
                    create.show()
                    activity.agreementDialog = create
                }
            }
        }
    }
}
