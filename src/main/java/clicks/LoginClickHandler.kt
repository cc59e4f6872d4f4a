/*
 * Checks the sign-in fields and stops with a toast on a malformed email or an empty password.
 * Otherwise it posts them to /user/login through AccountRequest, and the activity finishes only
 * after a successful reply.
 */
package clicks

import android.widget.EditText
import com.lp.diary.time.lock.feature.login.LoginActivity

/** Kind 1: signs in with the email and password fields of [LoginActivity]. */
class LoginClickHandler(private val activity: LoginActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        // Any kind other than 1 does nothing.
        if (kind != 1) return
        val email = (activity.binder.sixthView as EditText).text.toString().trim()
        // Unlike the email, the password keeps its spaces.
        val password = (activity.binder.seventhView as EditText).text.toString()
        if (!AccountRequest.isEmail(email) || password.isEmpty()) {
            AccountRequest.toast(activity, "请输入正确的邮箱和密码")
            return
        }
        AccountRequest.post(activity, "/user/login", mapOf("email" to email, "password" to password)) { ok, msg ->
            AccountRequest.toast(activity, if (ok) "登录成功" else (msg ?: "登录失败"))
            if (ok) activity.finish()
        }
    }
}
