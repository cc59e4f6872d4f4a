/*
 * Shows the password-reset screen. onCreate inflates the layout, requires every listed child view
 * to exist, packs them into a PageBinding and wires clicks, with two actions delegated to
 * ForgetPasswordClickHandler under codes 1 and 2. getScreenInfo and applyTheme read the binding,
 * so they need onCreate to have assigned it first. countdownTimer is the state shared with
 * onPause, which stops the timer and restores the ninthView label only when the activity is
 * finishing.
 */
package com.lp.diary.time.lock.feature.login

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.launch.BaseActivity
import binding.PageBinding
import clicks.ForgetPasswordClickHandler
import com.bumptech.glide.d
import com.google.android.material.card.MaterialCardView
import app.ui.insets.ScreenInfo
import app.theme.ThemeColors
import timer.CountdownTimer
import com.google.android.gms.internal.measurement.D1_2
import com.lp.diary.time.lock.R

class ForgetPasswordActivity : BaseActivity() {

    val countdownSeconds = 60L
    /**
     * Stays null unless set from outside this class; onPause checks for null before stopping it.
     */
    var countdownTimer: CountdownTimer? = null
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binder: PageBinding

    override fun getScreenInfo(): ScreenInfo? {
        // The same root ConstraintLayout is passed for both layout arguments.
        return ScreenInfo(
            this,
            binder.seventhView as ConstraintLayout,
            binder.seventhView as ConstraintLayout,
            false, false
        )
    }

    override fun applyTheme(theme: ThemeColors) {
        if (theme is ThemeColors) {
            (binder.ninthView as TextView).setTextColor(theme.baseColor)
            (binder.thirdView as MaterialCardView).setCardBackgroundColor(theme.baseColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(this).inflate(R.layout.window_forget_password, null, false)
        // Throws with the name of the first view missing from the inflated layout
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        // The nullable cast sends a missing view to missingView, while a view of another type
        // fails with ClassCastException instead.
        val backImage = D1_2.n<android.view.View>(2131361953, view) as ImageView? ?: missingView(2131361953)
        val submitCard = D1_2.n<android.view.View>(2131362010, view) as MaterialCardView? ?: missingView(2131362010)
        // Looked up only to make sure it exists; the result is dropped.
        D1_2.n<android.view.View>(2131362147, view) as TextView? ?: missingView(2131362147)
        val passwordEdit = D1_2.n<android.view.View>(2131362429, view) as EditText? ?: missingView(2131362429)
        val emailEdit = D1_2.n<android.view.View>(2131362430, view) as EditText? ?: missingView(2131362430)
        val codeEdit = D1_2.n<android.view.View>(2131362432, view) as EditText? ?: missingView(2131362432)
        D1_2.n<android.view.View>(2131362578, view) as MaterialCardView? ?: missingView(2131362578)
        D1_2.n<android.view.View>(2131362579, view) as MaterialCardView? ?: missingView(2131362579)
        D1_2.n<android.view.View>(2131362580, view) as MaterialCardView? ?: missingView(2131362580)
        // The root of the inflated layout must itself be a ConstraintLayout, or this cast throws.
        val layout = view as ConstraintLayout
        val clearImage = D1_2.n<android.view.View>(2131363003, view) as ImageView? ?: missingView(2131363003)
        D1_2.n<android.view.View>(2131363162, view) as TextView? ?: missingView(2131363162)
        val sendCodeText = D1_2.n<android.view.View>(2131363300, view) as TextView? ?: missingView(2131363300)
        // The root layout is passed twice, in first and seventh position.
        binder = PageBinding(layout, backImage, submitCard, passwordEdit, emailEdit, codeEdit,
            layout, clearImage, sendCodeText, 7)
        setContentView(layout)
        d.i(binder.secondView as ImageView) {
            finish()
        }
        // Codes 1 and 2 let one handler class serve both views.
        d.i(binder.ninthView as TextView, ForgetPasswordClickHandler(this, 1))
        (binder.eighthView as ImageView).setOnClickListener {
            (binder.fifthView as EditText).setText("")
        }
        d.i(binder.thirdView as MaterialCardView, ForgetPasswordClickHandler(this, 2))
    }

    override fun onPause() {
        super.onPause()
        // A countdown survives the activity merely going to the background; it is torn down only
        // when the screen is closing.
        if(isFinishing) {
            val timer = countdownTimer
            if (timer != null) {
                // A null token removes every pending callback and message on the timer's handler;
                // then the running flag is cleared.
                timer.handler?.removeCallbacksAndMessages(null)
                timer.isRunning = false
            }
            (binder.ninthView as TextView).isEnabled = true
            (binder.ninthView as TextView).text = "获取验证码"
        }

    }
}
