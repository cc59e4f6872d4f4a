/*
 * Shows the login screen with the same pattern as the other login pages: inflate, require each
 * child view, build a PageBinding, then attach clicks. The back view finishes, the clear view
 * empties the seventhView field, and fifthView goes to LoginClickHandler with code 1 through d.h
 * with 3000L. secondView and fourthView open RegisterActivity and ForgetPasswordActivity. Unlike
 * the reset and register screens, it holds no countdown state, so there is no onPause cleanup.
 */
package com.lp.diary.time.lock.feature.login

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.launch.BaseActivity
import binding.PageBinding
import clicks.LoginClickHandler
import com.bumptech.glide.d
import com.google.android.material.card.MaterialCardView
import app.ui.insets.ScreenInfo
import app.theme.ThemeColors
import com.google.android.gms.internal.measurement.D1_2

class LoginActivity : BaseActivity() {

    /**
     * Assigned in onCreate; getScreenInfo and applyTheme throw if called before that.
     */
    lateinit var binder: PageBinding

    override fun getScreenInfo(): ScreenInfo? {
        // The same root ConstraintLayout is passed for both layout arguments.
        return ScreenInfo(
            this,
            binder.eighthView as ConstraintLayout,
            binder.eighthView as ConstraintLayout,
            false, false
        )
    }

    override fun applyTheme(theme: ThemeColors) {
        if (theme is ThemeColors) {
            (binder.fifthView as MaterialCardView).setCardBackgroundColor(theme.baseColor)
            (binder.secondView as MaterialCardView).setCardBackgroundColor(theme.baseColor)
            (binder.fourthView as TextView).setTextColor(theme.baseColor)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent, then made the content view once the binding exists.
        val view = LayoutInflater.from(this).inflate(2131558446, null, false)
        // Throws with the name of the first view missing from the inflated layout
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        // Any lookup that returns null ends onCreate with a NullPointerException naming that
        // view's resource.
        val registerCard = D1_2.n<android.view.View>(2131361941, view) as MaterialCardView? ?: missingView(2131361941)
        val backImage = D1_2.n<android.view.View>(2131361953, view) as ImageView? ?: missingView(2131361953)
        val forgetPasswordText = D1_2.n<android.view.View>(2131361969, view) as TextView? ?: missingView(2131361969)
        val loginCard = D1_2.n<android.view.View>(2131361980, view) as MaterialCardView? ?: missingView(2131361980)
        // Checked for presence only; the view is not kept.
        D1_2.n<android.view.View>(2131362147, view) as TextView? ?: missingView(2131362147)
        val emailEdit = D1_2.n<android.view.View>(2131362430, view) as EditText? ?: missingView(2131362430)
        val passwordEdit = D1_2.n<android.view.View>(2131362432, view) as EditText? ?: missingView(2131362432)
        D1_2.n<android.view.View>(2131362579, view) as MaterialCardView? ?: missingView(2131362579)
        D1_2.n<android.view.View>(2131362580, view) as MaterialCardView? ?: missingView(2131362580)
        val layout = view as ConstraintLayout
        val clearImage = D1_2.n<android.view.View>(2131363003, view) as ImageView? ?: missingView(2131363003)
        D1_2.n<android.view.View>(2131363162, view) as TextView? ?: missingView(2131363162)
        // The root layout is passed twice, in first and eighth position.
        binder = PageBinding(layout, registerCard, backImage, forgetPasswordText, loginCard, emailEdit, passwordEdit,
            layout, clearImage, 8)
        setContentView(layout)
        d.i(binder.thirdView as ImageView) {
            finish()
        }
        (binder.ninthView as ImageView).setOnClickListener {
            (binder.seventhView as EditText).setText("")
        }
        d.h(binder.fifthView as MaterialCardView, 3000L, LoginClickHandler(this, 1))
        // The register and forget-password screens are opened without finishing this one.
        d.i(binder.secondView as MaterialCardView) {
            startActivity(Intent(this@LoginActivity, RegisterActivity::class.java))
        }
        d.i(binder.fourthView as TextView) {
            startActivity(Intent(this@LoginActivity, ForgetPasswordActivity::class.java))
        }
    }
}
