package clicks

import android.widget.EditText
import android.widget.TextView
import com.lp.diary.time.lock.feature.login.ForgetPasswordActivity

/**
 * Kind 1 sends a verification code to the email in fifthView and counts down on ninthView; kind 2
 * resets the password with the email, the code (sixthView) and the new password (fourthView).
 */
class ForgetPasswordClickHandler(private val activity: ForgetPasswordActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        val binder = activity.binder
        val email = (binder.fifthView as EditText).text.toString().trim()
        if (!AccountRequest.isEmail(email)) {
            AccountRequest.toast(activity, "请输入正确的邮箱")
            return
        }
        if (kind == 1) {
            activity.countdownTimer = AccountRequest.countdown(activity.countdownSeconds, binder.ninthView as TextView)
            AccountRequest.post(activity, "/user/sendCode", mapOf("email" to email)) { ok, msg ->
                if (!ok) AccountRequest.toast(activity, msg ?: "验证码发送失败")
            }
            return
        }
        val code = (binder.sixthView as EditText).text.toString().trim()
        val password = (binder.fourthView as EditText).text.toString()
        if (code.isEmpty() || password.isEmpty()) {
            AccountRequest.toast(activity, "请输入验证码和新密码")
            return
        }
        AccountRequest.post(activity, "/user/resetPassword", mapOf("email" to email, "code" to code, "password" to password)) { ok, msg ->
            AccountRequest.toast(activity, if (ok) "密码已重置" else (msg ?: "重置失败"))
            if (ok) activity.finish()
        }
    }
}
