/*
 * Runs the email form screen. onCreate binds the views, sends clicks on secondView, firstView,
 * ninthView and thirdView to FormConfigurationClickHandler with action numbers 0, 1, 2 and 3, and
 * makes an image view clear the first input. It also resumes an unfinished countdown.
 * startCountdown disables the send-code text and runs a CountdownTimer whose tick and finish go to
 * a TaggedWrapper. countdownDeadline is kept across recreation: startCountdown sets it,
 * onSaveInstanceState writes it and onCreate reads it back.
 */
package com.lp.diary.time.lock.feature.form

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.account.form.FormConfigurationClickHandler
import app.diary.ActivityBinding
import timer.CountdownTimer
import app.launch.BaseActivity
import app.theme.ThemeColors
import app.ui.insets.ScreenInfo
import app.util5.AppUtils
import app.wrapper.TaggedWrapper
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView

/**
 * The email sign-up screen (its clicks go to FormConfigurationClickHandler). Its send-code text
 * button locks for 60 seconds after each code sent. The lock survives activity recreation through
 * a saved absolute deadline.
 */
class CHFormConfigurationActivity : BaseActivity() {

    lateinit var binder: ActivityBinding
    /**
     * At most one timer is kept: startCountdown, onPause when finishing, and onDestroy each cancel
     * the current one.
     */
    var countdownTimer: CountdownTimer? = null
    /**
     * Absolute deadline in milliseconds on the System.currentTimeMillis clock; 0 means there is no
     * countdown to restore.
     */
    var countdownDeadline: Long = 0
    val cooldownSeconds = 60L

    /**
     * Reads the lateinit binder, so it needs onCreate to have bound the views first.
     */
    override fun getScreenInfo(): ScreenInfo {
            val view = binder.seventhView as ConstraintLayout
            return ScreenInfo(this, view, view, false, true, true)
        }

    /**
     * Tints the send-code text and both cards with the theme's base color; like getScreenInfo, it
     * needs binder already set.
     */
    override fun applyTheme(theme: ThemeColors) {
        binder.run {
            (ninthView as TextView).setTextColor(theme.baseColor)
            (thirdView as MaterialCardView).setCardBackgroundColor(theme.baseColor)
            (firstView as MaterialCardView).setCardBackgroundColor(theme.baseColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(this).inflate(2131558431, null, false)

        // Each required child view is looked up in turn; the first missing one is reported by name.
        var missingId = 2131361992
        // The same single-pass do-while as in CHEmailAccountManagerActivity: a break reaches the
        // throw below, and success returns inside.
        bind@ do {
            val sendCard = D1_2.n<MaterialCardView>(2131361992, view) ?: break@bind
            missingId = 2131362011
            val backButton = D1_2.n<ImageView>(2131362011, view) ?: break@bind
            missingId = 2131362018
            val resendCard = D1_2.n<MaterialCardView>(2131362018, view) ?: break@bind
            missingId = 2131362304
            // Views checked with == null, here and below, must exist but are not passed into the
            // binding.
            if (D1_2.n<TextView>(2131362304, view) == null) break@bind
            missingId = 2131362698
            val firstInput = D1_2.n<EditText>(2131362698, view) ?: break@bind
            missingId = 2131362699
            val secondInput = D1_2.n<EditText>(2131362699, view) ?: break@bind
            missingId = 2131362701
            val thirdInput = D1_2.n<EditText>(2131362701, view) ?: break@bind
            missingId = 2131362927
            if (D1_2.n<MaterialCardView>(2131362927, view) == null) break@bind
            missingId = 2131362928
            if (D1_2.n<MaterialCardView>(2131362928, view) == null) break@bind
            missingId = 2131362929
            if (D1_2.n<MaterialCardView>(2131362929, view) == null) break@bind
            val layout = view as ConstraintLayout
            missingId = 2131363463
            val helpButton = D1_2.n<ImageView>(2131363463, view) ?: break@bind
            missingId = 2131363693
            if (D1_2.n<TextView>(2131363693, view) == null) break@bind
            missingId = 2131363866
            val sendCodeText = D1_2.n<TextView>(2131363866, view) ?: break@bind

            // By position, firstView is sendCard, secondView the back button and thirdView
            // resendCard. fourthView to sixthView are the three inputs, seventhView is the root,
            // eighthView helpButton and ninthView the send-code text.
            binder = ActivityBinding(
                layout, sendCard, backButton, resendCard, firstInput, secondInput,
                thirdInput, layout, helpButton, sendCodeText, 2
            )
            setContentView(layout)

            AppUtils.setDebouncedClickListener(binder.secondView as ImageView, 500L, FormConfigurationClickHandler(this, 0))
            AppUtils.setDebouncedClickListener(binder.firstView as MaterialCardView, 500L, FormConfigurationClickHandler(this, 1))

            (binder.eighthView as ImageView).setOnClickListener {
                (binder.fourthView as EditText).setText("")
            }

            AppUtils.setDebouncedClickListener(binder.ninthView as TextView, 500L, FormConfigurationClickHandler(this, 2))

            // The longer 3000 ms debounce applies to the sign-up card.
            AppUtils.setDebouncedClickListener(binder.thirdView as MaterialCardView, 3000L, FormConfigurationClickHandler(this, 3))

            // savedInstanceState is null on first launch, which gives 0 and no countdown.
            val deadline = savedInstanceState?.getLong("countdown_deadline", 0) ?: 0
            countdownDeadline = deadline
            // Example: with 41001 ms left, (41001 + 999) / 1000 gives 42 seconds, while exactly
            // 41000 ms gives 41. Rounding up keeps a final partial second instead of truncating it
            // to 0.
            val remaining = deadline - System.currentTimeMillis()
            if (remaining > 0) {
                val seconds = ((remaining + 999) / 1000).toInt()
                // The saved deadline is passed through unchanged, so a later save stores the same
                // instant rather than one shifted by the rounding.
                startCountdown(seconds, countdownDeadline)
            }
            return
        } while (false)

        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onPause() {
        super.onPause()
        // This runs only when the activity is leaving for good. A pause during recreation keeps
        // the timer and deadline so onSaveInstanceState can store them. Here the deadline becomes
        // 0 and the send-code text is re-enabled with its default string.
        if (isFinishing) {
            countdownTimer?.cancel()
            countdownDeadline = 0
            (binder.ninthView as TextView).isEnabled = true
            (binder.ninthView as TextView).text = getString(2131952919)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the absolute deadline rather than the seconds left, so time spent while the
        // activity is being recreated is subtracted on restore.
        outState.putLong("countdown_deadline", countdownDeadline)
        super.onSaveInstanceState(outState)
    }

    /**
     * Setting the deadline here makes any later onSaveInstanceState store it. The old timer is
     * cancelled first, so two timers never update the text at once.
     */
    fun startCountdown(totalSeconds: Int, deadline: Long) {
        (binder.ninthView as TextView).isEnabled = false
        countdownDeadline = deadline
        countdownTimer?.cancel()
        // Each second shows the seconds left on the button; the end re-enables it.
        val listener = TaggedWrapper(
            6,
            this@CHFormConfigurationActivity
        )
        // Counts totalSeconds. Each tick passes the seconds left, as an Int, to showAttemptCount,
        // and the end calls onForgetFormReady.
        countdownTimer = CountdownTimer(
            totalSeconds.toLong(),
            { left -> listener.showAttemptCount(left.toInt()) },
            { listener.onForgetFormReady() }
        ).apply {
            start()
        }
    }

    override fun onDestroy() {
        // Cancelling before super removes pending handler callbacks, so they do not touch the
        // views of a destroyed activity.
        countdownTimer?.cancel()
        super.onDestroy()
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}

/** Stops the countdown: no further tick or finish callback runs. */
private fun CountdownTimer.cancel() {
    // Clears isRunning first. removeCallbacksAndMessages with a null token drops every pending
    // callback and message on the handler; a null handler leaves only the flag change.
    isRunning = false
    handler?.removeCallbacksAndMessages(null)
}
