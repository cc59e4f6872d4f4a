/*
 * Receives the success flag and message from an auth request and reacts by type. Type 0 ends
 * registration: on success it stores the credentials, shows a toast, opens
 * CHEmailAccountManagerActivity with IS_FROM_LOGIN true and finishes the host. Other types end a
 * password reset: on success the stored account with the same email gets the new password saved.
 * On failure, both show the message as an error toast.
 */
package app.account.form

import app.launch.BaseActivity
import app.toast.ToastHelper
import china.user.ChinaUserConstants
import com.dylanc.longan.topActivity
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.feature.form.CHEmailAccountManagerActivity
import com.lp.diary.time.lock.feature.form.CHFormConfigurationActivity
import com.lp.diary.time.lock.feature.form.ForgetFormActivity
import layout.PreferenceFactory

/**
 * host is cast to CHFormConfigurationActivity or ForgetFormActivity according to type, so any
 * other host throws ClassCastException on success.
 */
class FormResultCallback(
    private val email: String,
    private val password: String,
    private val host: BaseActivity,
    private val type: Int
) : Function2<Any, Any, Any?> {
    override fun invoke(p1: Any, p2: Any): Any? {
        // Both branches read p1 as the Boolean result and p2 as the String message.
        val success = p1 as Boolean
        when (type) {
            0 -> {
                val message = p2 as String
                if (success) {
                    D1_2.s(email, password, ChinaUserConstants.DEFAULT_TYPE, 0L)
                    ToastHelper.showSuccess(message, false)
                    PreferenceFactory.log(Thread.currentThread().name, ":\u6ce8\u518c\u6210\u529f notify2SetCloudTips", "cloudTips")
                    PreferenceFactory.startActivity(topActivity, CHEmailAccountManagerActivity::class.java, W1_2.x(
                        Pair("IS_FROM_LOGIN", true)
                    ), "Intent(this, T::class.java).putExtras(bundle)")
                    (host as CHFormConfigurationActivity).finish()
                } else {
                    ToastHelper.showError(message, false)
                }
            }
            else -> {
                val message = p2 as String
                if (success) {
                    // A null account, or one with another email, is left as it is.
                    val account = D1_2.p()
                    // Keep the locally stored account in step with the new password.
                    if (account != null && account.email == email) {
                        // The !! throws if LockTimeApplication.instance is null.
                        AppDatabase.getInstance(LockTimeApplication.instance!!).recordDao().save(account.copy(password = password))
                    }
                    ToastHelper.showSuccess(message, false)
                    (host as ForgetFormActivity).finish()
                } else {
                    ToastHelper.showError(message, false)
                }
            }
        }
        return Unit
    }
}
