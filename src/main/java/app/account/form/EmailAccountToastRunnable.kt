/*
 * Posted via runOnUiThread with an account deletion result: type 0 logs out with the
 * deletion-success message, and any other type shows an error toast.
 */
package app.account.form

import app.toast.ToastHelper
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.form.CHEmailAccountManagerActivity

class EmailAccountToastRunnable(private val activity: CHEmailAccountManagerActivity, private val type: Int) :
    Runnable {
    override fun run() {
        when (type) {
            0 -> {
                activity.logout(activity.getString(R.string.delete_account_success))
            }
            else -> {
                ToastHelper.showError(activity.getString(R.string.face_message_deleted), false)
            }
        }
    }
}
