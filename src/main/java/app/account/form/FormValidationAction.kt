/*
 * Runs one of four actions on the email login form, chosen by kind. Kind 0 closes the form, and
 * kind 1 checks the email and password, then starts the check with ErrorReporter. Kind 2 switches
 * to CHFormConfigurationActivity, and any other kind switches to ForgetFormActivity, each closing
 * the current screen after launching the next.
 */
package app.account.form

import com.lp.diary.time.lock.R
import android.content.Intent
import app.toast.ToastHelper
import app.util6.ErrorReporter
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.feature.form.CHFormConfigurationActivity
import com.lp.diary.time.lock.feature.form.CHFormValidationActivity
import com.lp.diary.time.lock.feature.form.ForgetFormActivity

class FormValidationAction(
    val activity: CHFormValidationActivity,
    val kind: Int
) : Function1<Any?, Unit> {
    override fun invoke(parameter: Any?): Unit {
        val target = this.activity
        when (this.kind) {
            0 -> {
                target.finish()
                return
            }

            1 -> {
                val email = (target.binder.stitchColors as android.widget.TextView).text.toString()
                val password = (target.binder.eventLog as android.widget.TextView).text.toString()
                if (email.length == 0) {
                    ToastHelper.showWarn(target.getString(R.string.em_warning_42010), false)
                    return
                }
                if (!FormInputRules.isEmailValid(email)) {
                    ToastHelper.showError(target.getString(R.string.user_email_not_valid), false)
                    return
                }
                // These are the same 6 and 16 bounds used for the new password on the reset
                // screen, so both forms apply the same password rule.
                if (!FormInputRules.isInRange(6, 16, password)) {
                    ToastHelper.showError(target.getString(R.string.user_password_range), false)
                    return
                }
                // flag marks a request in flight, and clearRunnable is scheduled 1000 ms later.
                // EmailValidationCallback clears the flag and cancels that runnable when the reply
                // arrives, so this state must be set before the request is sent.
                target.flag = true
                target.handler.postDelayed(target.clearRunnable, 1000)
                ErrorReporter.getInstance().validateEmailFormat(email, password, EmailValidationCallback(target, email, password))
                return
            }

            2 -> {
                val extras = W1_2.x(*emptyArray<Pair<String, Any?>>())
                target.startActivity(
                    Intent(target, CHFormConfigurationActivity::class.java).putExtras(extras)
                )
                target.finish()
                return
            }

            else -> {
                val extras = W1_2.x(*emptyArray<Pair<String, Any?>>())
                target.startActivity(
                    Intent(target, ForgetFormActivity::class.java).putExtras(extras)
                )
                target.finish()
                return
            }
        }
    }
}
