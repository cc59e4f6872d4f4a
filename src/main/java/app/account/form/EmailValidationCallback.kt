/*
 * Handles the reply to the email check started by FormValidationAction. It first ends the
 * activity's waiting state. On success it stores the account details, shows a success toast, opens
 * CHEmailAccountManagerActivity from the top activity and closes the form. Otherwise it shows the
 * returned message as an error.
 */
package app.account.form

import com.lp.diary.time.lock.R
import android.content.Intent
import app.toast.ToastHelper
import china.user.ChinaUserCoreInfo
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.feature.form.CHEmailAccountManagerActivity
import com.lp.diary.time.lock.feature.form.CHFormValidationActivity

class EmailValidationCallback(
    val activity: CHFormValidationActivity,
    val email: String,
    val password: String
) : (Boolean, String, ChinaUserCoreInfo?) -> Unit {

    override fun invoke(verified: Boolean, message: String, user: ChinaUserCoreInfo?) {
        // Clears the flag and, below, cancels the 1000 ms clearRunnable that FormValidationAction
        // set up before sending the request, so neither outlives the reply.
        activity.flag = false
        val handler = activity.handler
        handler.removeCallbacks(activity.clearRunnable)
        handler.post(VerificationDialogRunnable(activity, 1))

        // The type check also rejects a null user, so a verified reply without user data falls
        // through to the error toast.
        if (verified && user is ChinaUserCoreInfo) {
            D1_2.s(
                email,
                password,
                user.serverUserType,
                user.expirationTime
            )
            ToastHelper.showSuccess(androidx.work.impl.model.f.k(R.string.registration_successful), false)
            val context = com.dylanc.longan.topActivity
            val payloadExtras = W1_2.x(Pair("IS_FROM_LOGIN", true))
            context.startActivity(Intent(context, CHEmailAccountManagerActivity::class.java).putExtras(payloadExtras))
            activity.finish()
            return
        }
        ToastHelper.showError(message, false)
    }
}
