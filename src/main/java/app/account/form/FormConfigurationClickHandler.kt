/*
 * Handles clicks on the email form screen by type: closing it, switching to the validation screen,
 * requesting an email code, and submitting a registration. Inputs are read straight from the
 * EditTexts held by activity.binder and checked with FormInputRules, and any failure becomes an
 * error toast. A valid registration goes to the auth handler with a FormResultCallback of type 0,
 * which handles the result.
 */
package app.account.form

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import app.dialog.StatelessActionDispatcher
import app.toast.ToastHelper
import app.util6.ErrorReporter
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.form.CHFormConfigurationActivity
import com.lp.diary.time.lock.feature.form.CHFormValidationActivity

class FormConfigurationClickHandler(private val activity: CHFormConfigurationActivity, private val type: Int) :
    Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (type) {
            0 -> {
                val imageView = p1 as ImageView
                activity.finish()
            }
            1 -> {
                val cardView = p1 as MaterialCardView
                val intent = Intent(activity, CHFormValidationActivity::class.java).putExtras(W1_2.x(*emptyArray()))
                activity.startActivity(intent)
                // Finishing after startActivity removes this screen from the back stack, so back
                // does not return to it.
                activity.finish()
            }
            2 -> {
                val textView = p1 as TextView
                val email = (activity.binder.fourthView as android.widget.EditText).text.toString()
                // An empty email shows the required error and a non-empty invalid one shows the
                // invalid error; only a valid email starts the countdown and sends a code.
                if (email.isNotEmpty()) {
                    if (FormInputRules.isEmailValid(email)) {
                        // The countdown starts before the request is sent; with cooldownSeconds at
                        // 60, its end time is now plus 60000 ms.
                        val seconds = activity.cooldownSeconds.toInt()
                        activity.startCountdown(seconds, seconds * 1000L + System.currentTimeMillis())
                        ErrorReporter.getAuthHandler().sendCodeByEmail((activity.binder.fourthView as android.widget.EditText).text.toString(), StatelessActionDispatcher(10))
                    } else {
                        ToastHelper.showError(activity.getString(R.string.error_email_invalid), false)
                    }
                } else {
                    ToastHelper.showError(activity.getString(R.string.error_email_required), false)
                }
            }
            else -> {
                val cardView = p1 as MaterialCardView
                val emailText = (activity.binder.fourthView as android.widget.EditText).text.toString()
                val passwordText = (activity.binder.fifthView as android.widget.EditText).text.toString()
                val verificationCode = (activity.binder.sixthView as android.widget.EditText).text.toString()
                // Checks run in order and stop at the first failure, so an invalid email with a
                // short password reports only the email error.
                if (!FormInputRules.isEmailValid(emailText)) {
                    ToastHelper.showError(activity.getString(R.string.error_email_invalid), false)
                } else if (!FormInputRules.isInRange(6, 16, passwordText)) {
                    ToastHelper.showError(activity.getString(R.string.error_password_length), false)
                } else if (!FormInputRules.isInRange(3, 8, verificationCode)) {
                    ToastHelper.showError(activity.getString(R.string.error_code_length), false)
                } else {
                    val callback = FormResultCallback(emailText, passwordText, activity, 0)
                    ErrorReporter.getAuthHandler().registerByEmail(emailText, passwordText, verificationCode, callback)
                }
            }
        }
        return Unit
    }
}
