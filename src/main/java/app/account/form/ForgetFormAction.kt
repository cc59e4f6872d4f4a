/*
 * Runs one of three actions on the forgot-password screen, chosen by kind. Kind 0 closes the
 * screen. Kind 1 checks the email and requests a verification code while starting a countdown. Any
 * other kind checks the email, new password and code, then asks ErrorReporter to reset the
 * password, and FormResultCallback handles the reply. Each failed check shows one toast and stops,
 * so only the first problem is reported.
 */
package app.account.form

import com.lp.diary.time.lock.R
import app.dialog.StatelessActionDispatcher
import app.toast.ToastHelper
import app.util6.ErrorReporter
import com.lp.diary.time.lock.feature.form.ForgetFormActivity

class ForgetFormAction(
    val activity: ForgetFormActivity,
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
                val email = (target.binder.imprints as android.widget.TextView).text.toString()
                // An empty field gets its own warning before the format check, while the reset
                // branch below has no such step and sends empty input straight to isEmailValid.
                if (email.length == 0) {
                    ToastHelper.showWarn(target.getString(R.string.em_warning_42010), false)
                    return
                }
                if (!FormInputRules.isEmailValid(email)) {
                    ToastHelper.showWarn(target.getString(R.string.user_email_not_valid), false)
                    return
                }
                // totalDuration is treated as seconds: for 60, the countdown gets 60 and ends at
                // now plus 60000 ms. It starts before the code request is sent and does not depend
                // on that request's result.
                val timeout = target.totalDuration.toInt()
                val totalTime = timeout.toLong() * 1000L
                val endTimestamp = System.currentTimeMillis() + totalTime
                target.startCountdown(timeout, endTimestamp)
                ErrorReporter.getInstance().sendCodeByEmail(email, StatelessActionDispatcher(11))
                return
            }

            else -> {
                val email = (target.binder.imprints as android.widget.TextView).text.toString()
                val newPassword = (target.binder.stitchColors as android.widget.TextView).text.toString()
                val verificationCode = (target.binder.inks as android.widget.TextView).text.toString()
                if (!FormInputRules.isEmailValid(email)) {
                    ToastHelper.showError(target.getString(R.string.user_email_not_valid), false)
                    return
                }
                if (!FormInputRules.isInRange(6, 16, newPassword)) {
                    ToastHelper.showError(target.getString(R.string.user_password_range), false)
                    return
                }
                if (!FormInputRules.isInRange(3, 8, verificationCode)) {
                    ToastHelper.showError(target.getString(R.string.id_please_input_empty_certification_code_fail), false)
                    return
                }
                ErrorReporter.getInstance().resetPasswordByEmail(
                    email,
                    newPassword,
                    verificationCode,
                    FormResultCallback(email, newPassword, target, 1)
                )
                return
            }
        }
    }
}
