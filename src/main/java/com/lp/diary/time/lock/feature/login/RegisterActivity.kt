/*
 * Shows the registration screen. onCreate inflates the layout, requires each child view, wraps
 * them in h_2 and attaches clicks. Both binder.c and binder.b simply finish, binder.i empties
 * binder.f, and binder.j and binder.d go to RegisterClickHandler with codes 2 and 3, the latter
 * through d.h with 3000L. countdownTimer is shared with onPause, which stops the timer and
 * re-enables binder.j with its starting label, but only when the activity is finishing.
 */
package com.lp.diary.time.lock.feature.login

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.launch.BaseActivity
import clicks.RegisterClickHandler
import com.bumptech.glide.d
import com.lp.diary.time.lock.feature.login.RegisterViews as h_2
import com.google.android.material.card.MaterialCardView
import app.ui.insets.ScreenInfo
import app.theme.ThemeColors
import timer.CountdownTimer
import com.google.android.gms.internal.measurement.D1_2

class RegisterActivity : BaseActivity() {

    val countdownSeconds = 60L
    /**
     * Null unless assigned from outside this class; onPause tolerates null.
     */
    var countdownTimer: CountdownTimer? = null

    /**
     * Assigned in onCreate; getScreenInfo, applyTheme and onPause all read it.
     */
    lateinit var binder: h_2

    override fun getScreenInfo(): ScreenInfo? {
        return ScreenInfo(
            this,
            binder.h as ConstraintLayout,
            binder.h as ConstraintLayout,
            false, false
        )
    }

    override fun applyTheme(theme: ThemeColors) {
        if (theme is ThemeColors) {
            (binder.j as TextView).setTextColor(theme.baseColor)
            (binder.d as MaterialCardView).setCardBackgroundColor(theme.baseColor)
            (binder.b as MaterialCardView).setCardBackgroundColor(theme.baseColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent, then made the content view after the binding is built.
        val view = LayoutInflater.from(this).inflate(2131558454, null, false)
        // Throws with the name of the first view missing from the inflated layout
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        // A null lookup stops onCreate with a NullPointerException carrying the missing view's
        // resource name; a wrong view type throws ClassCastException.
        val loginCard = D1_2.n<android.view.View>(2131361939, view) as MaterialCardView? ?: missingView(2131361939)
        val backImage = D1_2.n<android.view.View>(2131361953, view) as ImageView? ?: missingView(2131361953)
        val registerCard = D1_2.n<android.view.View>(2131361957, view) as MaterialCardView? ?: missingView(2131361957)
        // Looked up only to confirm it exists.
        D1_2.n<android.view.View>(2131362147, view) as TextView? ?: missingView(2131362147)
        val passwordEdit = D1_2.n<android.view.View>(2131362429, view) as EditText? ?: missingView(2131362429)
        val emailEdit = D1_2.n<android.view.View>(2131362430, view) as EditText? ?: missingView(2131362430)
        val codeEdit = D1_2.n<android.view.View>(2131362432, view) as EditText? ?: missingView(2131362432)
        D1_2.n<android.view.View>(2131362578, view) as MaterialCardView? ?: missingView(2131362578)
        D1_2.n<android.view.View>(2131362579, view) as MaterialCardView? ?: missingView(2131362579)
        D1_2.n<android.view.View>(2131362580, view) as MaterialCardView? ?: missingView(2131362580)
        // Fails if the inflated root is not a ConstraintLayout.
        val layout = view as ConstraintLayout
        val clearImage = D1_2.n<android.view.View>(2131363003, view) as ImageView? ?: missingView(2131363003)
        D1_2.n<android.view.View>(2131363162, view) as TextView? ?: missingView(2131363162)
        val sendCodeText = D1_2.n<android.view.View>(2131363300, view) as TextView? ?: missingView(2131363300)
        // The root layout is passed twice, in first and eighth position.
        binder = h_2(layout, loginCard, backImage, registerCard, passwordEdit, emailEdit,
            codeEdit, layout, clearImage, sendCodeText)
        setContentView(layout)
        d.i(binder.c as ImageView) {
            finish()
        }
        // This card also only closes the screen, the same as the back view.
        d.i(binder.b as MaterialCardView) {
            finish()
        }
        (binder.i as ImageView).setOnClickListener {
            (binder.f as EditText).setText("")
        }
        // One handler class serves both views, told apart by codes 2 and 3.
        d.i(binder.j as TextView, RegisterClickHandler(this, 2))
        d.h(binder.d as MaterialCardView, 3000L, RegisterClickHandler(this, 3))
    }

    override fun onPause() {
        super.onPause()
        // Backgrounding alone leaves a running countdown untouched.
        if(isFinishing) {
            val timer = countdownTimer
            if (timer != null) {
                // Clearing every queued message with a null token halts whatever the timer had
                // scheduled before the running flag is set to false.
                timer.handler?.removeCallbacksAndMessages(null)
                timer.isRunning = false
            }
            (binder.j as TextView).isEnabled = true
            (binder.j as TextView).text = "获取验证码"
        }
    }

}
