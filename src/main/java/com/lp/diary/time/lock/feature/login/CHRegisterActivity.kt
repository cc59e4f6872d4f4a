/*
 * Runs a registration screen built like the login page but with a verify-code field. onCreate
 * binds views into a RegisterBinding by setting its properties one at a time, then wires the
 * handlers. Close finishes, the login card opens CHLoginActivity and finishes, the eye icon
 * toggles password visibility, and tvGetCode disables itself after a valid entry. btnCreate checks
 * email, password and code in that order and calls loading only when all three pass. loading posts
 * the form through AccountRequest and closes the page on success. onPause, when the activity is
 * finishing, stops countdownHelper's callbacks and re-enables tvGetCode.
 */
package com.lp.diary.time.lock.feature.login

import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import auth.RegisterBinding
import app.launch.BaseActivity
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import timer.CountdownTimer
import clicks.isPasswordValid
import clicks.isPhoneValid
import app.ui.insets.ScreenInfo
import app.theme.ThemeColors
import app.util5.AppUtils.Companion.setDebouncedClickListener as onThrottledClick
import com.google.android.gms.internal.measurement.D1_2

class CHRegisterActivity : BaseActivity() {
    lateinit var binder: RegisterBinding

    /**
     * onPause clears its handler callbacks and running flag when the activity is finishing; while
     * it is null that step is skipped.
     */
    var countdownHelper: CountdownTimer? = null
    val resendDelaySeconds = 60L

    override fun getScreenInfo(): ScreenInfo {
        // Reads the lateinit binder, so it must come after onCreate's binding step.
        val screenRoot = binder.screenRoot as ConstraintLayout
        return ScreenInfo(this, screenRoot, screenRoot, false, true, true)
    }

    override fun applyTheme(event: ThemeColors) {
        if (event is ThemeColors) {
            (binder.tvGetCode as TextView).setTextColor(event.baseColor)
            (binder.btnCreate as MaterialCardView).setCardBackgroundColor(event.baseColor)
            (binder.btn2Login as MaterialCardView).setCardBackgroundColor(event.baseColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = LayoutInflater.from(this).inflate(R.layout.activity_register, null, false)
        // Looks up the layout's views; yields the id of the first missing one, or null once all are bound
        val missingId: Int? = run {
            // Any null result ends the block with that view's id; desc, the three ly cards and
            // title are only checked for presence.
            val btn2Login = D1_2.n<android.view.View>(R.id.btn2Login, view) as MaterialCardView?
                ?: return@run R.id.btn2Login
            val btnClose = D1_2.n<android.view.View>(R.id.btnClose, view) as ImageView? ?: return@run R.id.btnClose
            val btnCreate = D1_2.n<android.view.View>(R.id.btnCreate, view) as MaterialCardView?
                ?: return@run R.id.btnCreate
            D1_2.n<android.view.View>(R.id.desc, view) as TextView? ?: return@run R.id.desc
            val inputCode = D1_2.n<android.view.View>(R.id.inputCode, view) as EditText?
                ?: return@run R.id.inputCode
            val inputEmail = D1_2.n<android.view.View>(R.id.inputEmail, view) as EditText?
                ?: return@run R.id.inputEmail
            val inputPassword = D1_2.n<android.view.View>(R.id.inputPassword, view) as EditText?
                ?: return@run R.id.inputPassword
            D1_2.n<android.view.View>(R.id.lyInputCode, view) as MaterialCardView? ?: return@run R.id.lyInputCode
            D1_2.n<android.view.View>(R.id.lyInputEmail, view) as MaterialCardView? ?: return@run R.id.lyInputEmail
            D1_2.n<android.view.View>(R.id.lyInputPassword, view) as MaterialCardView?
                ?: return@run R.id.lyInputPassword
            val layout = view as ConstraintLayout
            val showPassword = D1_2.n<android.view.View>(R.id.showPassword, view) as ImageView?
                ?: return@run R.id.showPassword
            D1_2.n<android.view.View>(R.id.title, view) as TextView? ?: return@run R.id.title
            val tvGetCode = D1_2.n<android.view.View>(R.id.tvGetCode, view) as TextView?
                ?: return@run R.id.tvGetCode
            // RegisterBinding(0) is filled field by field, with layout set as both rootView and
            // screenRoot; binder is assigned only after every field is set.
            val registerBinding = RegisterBinding(0)
            registerBinding.rootView = layout
            registerBinding.btn2Login = btn2Login
            registerBinding.btnClose = btnClose
            registerBinding.btnCreate = btnCreate
            registerBinding.inputCode = inputCode
            registerBinding.inputEmail = inputEmail
            registerBinding.inputPassword = inputPassword
            registerBinding.screenRoot = layout
            registerBinding.showPassword = showPassword
            registerBinding.tvGetCode = tvGetCode
            binder = registerBinding
            setContentView(layout)
            null
        }
        // A missing view crashes onCreate with the id's resource name in the message.
        if (missingId != null) {
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        (binder.btnClose as ImageView).onThrottledClick(500) {
            finish()
        }

        (binder.btn2Login as MaterialCardView).onThrottledClick(500) {
            startActivity(Intent(this@CHRegisterActivity, CHLoginActivity::class.java))
            finish()
        }

        (binder.showPassword as ImageView).setOnClickListener {
            val inputPassword = binder.inputPassword as EditText
            val showPassword = binder.showPassword as ImageView
            // Identity check against the shared instance: visible text is hidden again with the
            // open_eye icon, and any other state is revealed with close_eye.
            if (inputPassword.transformationMethod === HideReturnsTransformationMethod.getInstance()) {
                inputPassword.transformationMethod =
                    PasswordTransformationMethod.getInstance()
                showPassword.setImageResource(R.mipmap.open_eye)
            } else {
                inputPassword.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                showPassword.setImageResource(R.mipmap.close_eye)
            }
            // Keeps the cursor at the end after the transformation swap.
            inputPassword.setSelection(inputPassword.text.length)
        }

        (binder.tvGetCode as TextView).onThrottledClick(500) {
            val inputEmail = binder.inputEmail as EditText
            val tvGetCode = binder.tvGetCode as TextView
            // Needs both a passing isPhoneValid result on the email field and an enabled button.
            // Disabling the button makes later taps do nothing, and in this class only onPause
            // while finishing enables it again.
            if (inputEmail.text.toString().isPhoneValid() && tvGetCode.isEnabled) {
                tvGetCode.isEnabled = false
                tvGetCode.text = "Loading.."
                Toast.makeText(this@CHRegisterActivity, "Send code - coming soon", Toast.LENGTH_SHORT).show()
            }
        }

        (binder.btnCreate as MaterialCardView).onThrottledClick(3000) {
            val inputEmail = binder.inputEmail as EditText
            val inputPassword = binder.inputPassword as EditText
            val inputCode = binder.inputCode as EditText
            Toast.makeText(this@CHRegisterActivity, "China registration - coming soon", Toast.LENGTH_SHORT).show()

            // Only the first failing check shows its toast. For example, a valid email and
            // password with a code of three spaces fails isBlank and shows the code message, while
            // passing all three reaches loading.
            if (inputEmail.text.toString().isPhoneValid().not()) {
                Toast.makeText(this@CHRegisterActivity, "Please input email first", Toast.LENGTH_SHORT).show()
            }else if (inputPassword.text.toString().isPasswordValid().not()) {
                Toast.makeText(this@CHRegisterActivity, "Password from 6-16 characters and contains uppercase and lowercase letters, numbers, underscores", Toast.LENGTH_SHORT).show()
            }else if (inputCode.text.toString().isBlank()) {
                Toast.makeText(this@CHRegisterActivity, "Please input verify code first", Toast.LENGTH_SHORT).show()
            }else {
                loading()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // isFinishing is true only when the activity is closing, not when it is merely paused, so
        // the countdown is left alone while another screen covers this one.
        if (isFinishing) {
            countdownHelper?.let {
                // Removing callbacks with a null token clears every pending callback and message
                // on that handler.
                it.handler?.removeCallbacksAndMessages(null)
                it.isRunning = false
            }
            (binder.tvGetCode as TextView).isEnabled = true
            (binder.tvGetCode as TextView).text = "\u83b7\u53d6\u9a8c\u8bc1\u7801"
        }
    }

    /** Sends the registration form; the reply is shown as a toast and success closes the page. */
    private fun loading() {
        // Email and code are trimmed, but the password is sent exactly as typed, so spaces around
        // it stay part of it.
        val params = mapOf(
            "email" to (binder.inputEmail as EditText).text.toString().trim(),
            "password" to (binder.inputPassword as EditText).text.toString(),
            "code" to (binder.inputCode as EditText).text.toString().trim(),
        )
        // The callback gets ok and a nullable msg. On failure msg is shown, or a fixed fallback
        // text when it is null.
        clicks.AccountRequest.post(this, "/user/register", params) { ok, msg ->
            Toast.makeText(this, if (ok) "注册成功" else (msg ?: "注册失败"), Toast.LENGTH_SHORT).show()
            // On failure the page stays open with the fields intact for another try.
            if (ok) finish()
        }
    }
}
