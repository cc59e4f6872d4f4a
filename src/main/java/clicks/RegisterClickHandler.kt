/*
 * Checks the trimmed email first for every kind. Kind 2 then asks /user/sendCode for a code, and
 * every other kind posts email, code and password to /user/register, closing the activity only on
 * success. Replies come back through AccountRequest on the UI thread.
 */
package clicks

import android.widget.EditText
import android.widget.TextView
import com.lp.diary.time.lock.feature.login.RegisterActivity

/**
 * Kind 2 sends a verification code to the email (binder.f) and counts down on binder.j; kind 3
 * registers with the email, the code (binder.g) and the password (binder.e).
 */
class RegisterClickHandler(private val activity: RegisterActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        val binder = activity.binder
        val email = (binder.f as EditText).text.toString().trim()
        if (!AccountRequest.isEmail(email)) {
            AccountRequest.toast(activity, "请输入正确的邮箱")
            return
        }
        if (kind == 2) {
            // The countdown starts before the request and is not stopped on failure, so the button
            // stays disabled for the whole period.
            activity.countdownTimer = AccountRequest.countdown(activity.countdownSeconds, binder.j as TextView)
            AccountRequest.post(activity, "/user/sendCode", mapOf("email" to email)) { ok, msg ->
                if (!ok) AccountRequest.toast(activity, msg ?: "验证码发送失败")
            }
            return
        }
        val code = (binder.g as EditText).text.toString().trim()
        val password = (binder.e as EditText).text.toString()
        // The password is not trimmed and is only checked for emptiness here.
        if (code.isEmpty() || password.isEmpty()) {
            AccountRequest.toast(activity, "请输入验证码和密码")
            return
        }
        AccountRequest.post(activity, "/user/register", mapOf("email" to email, "code" to code, "password" to password)) { ok, msg ->
            AccountRequest.toast(activity, if (ok) "注册成功" else (msg ?: "注册失败"))
            if (ok) activity.finish()
        }
    }
}
