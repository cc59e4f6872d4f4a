/*
 * Runs a login screen: onCreate inflates activity_login, binds its views into binder and attaches
 * click handlers. The close and forget-password controls finish the page, and the login card shows
 * a toast. The register card opens CHRegisterActivity and finishes, so login and register replace
 * each other instead of stacking. The eye icon flips the password field between hidden and shown.
 * applyTheme tints the login and register cards and the forget-password text with the theme's base
 * color.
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
import auth.LoginBinding
import app.launch.BaseActivity
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import app.ui.insets.ScreenInfo
import app.theme.ThemeColors
import app.util5.AppUtils.Companion.setDebouncedClickListener as onThrottledClick
import com.google.android.gms.internal.measurement.D1_2

class CHLoginActivity: BaseActivity() {
    lateinit var binder: LoginBinding
    override fun getScreenInfo(): ScreenInfo {
        // Reads the lateinit binder, so it throws UninitializedPropertyAccessException if called
        // before onCreate has bound the views.
        val screenRoot = binder.screenRoot as ConstraintLayout
        return ScreenInfo(this, screenRoot, screenRoot, false, true, true)
    }

    override fun applyTheme(event: ThemeColors) {
        if (event is ThemeColors) {
            (binder.btnLogin as MaterialCardView).setCardBackgroundColor(event.baseColor)
            (binder.btn2Register as MaterialCardView).setCardBackgroundColor(event.baseColor)
            (binder.btnForgetPassword as TextView).setTextColor(event.baseColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = LayoutInflater.from(this).inflate(R.layout.activity_login, null, false)
        // Looks up the layout's views; yields the id of the first missing one, or null once all are bound
        val missingId: Int? = run {
            // The first null result ends the block with that id; desc, lyInputEmail,
            // lyInputPassword and title are checked for presence only.
            val btn2Register = D1_2.n<android.view.View>(R.id.btn2Register, view) as MaterialCardView?
                ?: return@run R.id.btn2Register
            val btnClose = D1_2.n<android.view.View>(R.id.btnClose, view) as ImageView? ?: return@run R.id.btnClose
            val btnForgetPassword = D1_2.n<android.view.View>(R.id.btnForgetPassword, view) as TextView?
                ?: return@run R.id.btnForgetPassword
            val btnLogin = D1_2.n<android.view.View>(R.id.btnLogin, view) as MaterialCardView?
                ?: return@run R.id.btnLogin
            D1_2.n<android.view.View>(R.id.desc, view) as TextView? ?: return@run R.id.desc
            val inputEmail = D1_2.n<android.view.View>(R.id.inputEmail, view) as EditText?
                ?: return@run R.id.inputEmail
            val inputPassword = D1_2.n<android.view.View>(R.id.inputPassword, view) as EditText?
                ?: return@run R.id.inputPassword
            D1_2.n<android.view.View>(R.id.lyInputEmail, view) as MaterialCardView? ?: return@run R.id.lyInputEmail
            D1_2.n<android.view.View>(R.id.lyInputPassword, view) as MaterialCardView?
                ?: return@run R.id.lyInputPassword
            val layout = view as ConstraintLayout
            val showPassword = D1_2.n<android.view.View>(R.id.showPassword, view) as ImageView?
                ?: return@run R.id.showPassword
            D1_2.n<android.view.View>(R.id.title, view) as TextView? ?: return@run R.id.title
            // layout fills both the root and the screenRoot slots, and getScreenInfo later reads
            // screenRoot.
            binder = LoginBinding(layout, btn2Register, btnClose, btnForgetPassword, btnLogin, inputEmail, inputPassword,
                layout, showPassword)
            setContentView(layout)
            null
        }
        // A missing view becomes a crash whose message holds the resource name that
        // getResourceName returns in package:type/entry form.
        if (missingId != null) {
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        (binder.btnClose as ImageView).onThrottledClick(500) {
            finish()
        }

        (binder.showPassword as ImageView).setOnClickListener {
            val inputPassword = binder.inputPassword as EditText
            val showPassword = binder.showPassword as ImageView
            // Compares by identity with the shared singleton. Any other method, such as a password
            // transformation from the layout, counts as hidden, so that tap reveals the text.
            if (inputPassword.transformationMethod === HideReturnsTransformationMethod.getInstance()) {
                inputPassword.transformationMethod =
                    PasswordTransformationMethod.getInstance()
                // open_eye is shown while the text is hidden, and close_eye while it is visible.
                showPassword.setImageResource(R.mipmap.open_eye)
            } else {
                inputPassword.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                showPassword.setImageResource(R.mipmap.close_eye)
            }
            // Swapping the transformation method can move the cursor, so it is put back at the end
            // of the text.
            inputPassword.setSelection(inputPassword.text.length)
        }

        (binder.btnLogin as MaterialCardView).onThrottledClick(3000) {
            // The 3000 ms throttle, longer than the 500 ms on the other buttons, ignores repeat
            // taps for three seconds after one fires.
            Toast.makeText(this@CHLoginActivity, "China login - coming soon", Toast.LENGTH_SHORT).show()
        }

        (binder.btn2Register as MaterialCardView).onThrottledClick(500) {
            startActivity(Intent(this@CHLoginActivity, CHRegisterActivity::class.java))
            // Finishing after the start means Back from the register page does not return here.
            finish()
        }

        (binder.btnForgetPassword as TextView).onThrottledClick(500) {
            finish()
            // finish only schedules closing, so the toast after it still shows.
            Toast.makeText(this@CHLoginActivity, "Password reset - coming soon", Toast.LENGTH_SHORT).show()
        }
    }
}
