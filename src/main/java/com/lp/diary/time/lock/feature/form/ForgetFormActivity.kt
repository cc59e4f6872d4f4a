/*
 * Builds a form with three inputs and an action text that can be locked behind a countdown,
 * binding views into NotebookStyle and failing fast on any missing child. The countdown's end time
 * is kept in deadline as epoch milliseconds. onSaveInstanceState stores it, and onCreate reads it
 * back and resumes only if that time is still ahead. startCountdown disables bitmapCache, replaces
 * any running SecondsCountdown and starts a new one. onPause cancels the timer only while
 * finishing, and onDestroy cancels it too.
 */
package com.lp.diary.time.lock.feature.form

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.account.form.ForgetFormAction
import app.account.form.ViewClickListener
import app.display.SecondsCountdown
import app.dispatch2.TaggedDispatcher
import app.ui.insets.ScreenInfo
import app.launch.BaseActivity
import app.notebook.ui.NotebookStyle
import app.theme.ThemeColors
import app.util5.AppUtils.Companion.setDebouncedClickListener
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView

class ForgetFormActivity : BaseActivity() {

    /**
     * Assigned in onCreate once all required views are found; reading it earlier throws.
     */
    lateinit var binder: NotebookStyle
    val totalDuration: Long = 60L
    /**
     * Epoch milliseconds at which the countdown ends; 0 means none, because 0 minus the current
     * time is negative and nothing is resumed.
     */
    var deadline: Long = 0
    /**
     * Holds the only active timer, so it can be cancelled before a new one starts or when the
     * screen goes away.
     */
    var countdown: SecondsCountdown? = null

    override fun applyTheme(colors: ThemeColors) {
        val baseColor = colors.baseColor
        (binder.bitmapCache as TextView).setTextColor(baseColor)
        (binder.colors as MaterialCardView).setCardBackgroundColor(colors.baseColor)
    }

    override fun getScreenInfo(): ScreenInfo {
        val constraintLayout = binder.eventLog as ConstraintLayout
        return ScreenInfo(this, constraintLayout, constraintLayout, false, true, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view: View = LayoutInflater.from(this).inflate(2131558443, null, false)
        // Id of the view currently looked up; reported when it is missing from the layout
        var missingId = 2131362011
        // missingId is updated before each check, so when a null result breaks out of run it names
        // the failed view.
        run {
            val leadingIcon = D1_2.n(2131362011, view) as ImageView? ?: return@run
            missingId = 2131362084
            val actionCard = D1_2.n(2131362084, view) as MaterialCardView? ?: return@run
            missingId = 2131362304
            D1_2.n(2131362304, view) as TextView? ?: return@run
            missingId = 2131362698
            val firstInput = D1_2.n(2131362698, view) as EditText? ?: return@run
            missingId = 2131362699
            val secondInput = D1_2.n(2131362699, view) as EditText? ?: return@run
            missingId = 2131362701
            val thirdInput = D1_2.n(2131362701, view) as EditText? ?: return@run
            missingId = 2131362927
            D1_2.n(2131362927, view) as MaterialCardView? ?: return@run
            missingId = 2131362928
            D1_2.n(2131362928, view) as MaterialCardView? ?: return@run
            missingId = 2131362929
            D1_2.n(2131362929, view) as MaterialCardView? ?: return@run
            // The inflated root must be a ConstraintLayout, or this cast throws
            // ClassCastException.
            val root = view as ConstraintLayout
            missingId = 2131363463
            val trailingIcon = D1_2.n(2131363463, view) as ImageView? ?: return@run
            missingId = 2131363693
            D1_2.n(2131363693, view) as TextView? ?: return@run
            missingId = 2131363866
            val actionText = D1_2.n(2131363866, view) as TextView? ?: return@run

            // Argument order decides what the fields styleJson, bitmapCache, errorLog, colors and
            // eventLog refer to, so keep it aligned with the constructor; the trailing 3 is a
            // fixed argument.
            binder = NotebookStyle(
                root, leadingIcon, actionCard, firstInput, secondInput,
                thirdInput, root, trailingIcon, actionText, 3
            )
            // bitmapCache, the view that startCountdown disables, gets ForgetFormAction index 1.
            // errorLog gets an undebounced ViewClickListener.
            setContentView(root)

            (binder.styleJson as ImageView).setDebouncedClickListener(500L, ForgetFormAction(this, 0))
            (binder.bitmapCache as TextView).setDebouncedClickListener(500L, ForgetFormAction(this, 1))
            (binder.errorLog as ImageView).setOnClickListener(ViewClickListener(2, this))
            (binder.colors as MaterialCardView).setDebouncedClickListener(500L, ForgetFormAction(this, 2))

            // 恢复倒计时（如果 Activity 已重建）
            deadline = savedInstanceState?.getLong("countdown_deadline") ?: 0L
            // A missing bundle gives 0L, and getLong returns 0 for a missing key, so a fresh start
            // always yields a negative delta.
            val delta = deadline - System.currentTimeMillis()
            // With 12,400 ms left, (12400 + 999) / 1000 = 13 seconds are shown; exactly 12,000 ms
            // gives 12. Past or zero deadlines start nothing.
            if (delta > 0) {
                // Round the remaining milliseconds up to whole seconds
                startCountdown(((delta + 999) / 1000).toInt(), deadline)
            }
            return
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Takes both the whole seconds to show and the absolute deadline, so a later save keeps the
     * same end time instead of restarting the full period.
     */
    fun startCountdown(remainingSeconds: Int, deadlineMs: Long) {
        (binder.bitmapCache as TextView).isEnabled = false
        deadline = deadlineMs

        // Cancels the previous timer first, so two timers held in this field do not run at once.
        countdown?.cancel()
        val timer = SecondsCountdown(remainingSeconds)
        countdown = timer
        timer.start(TaggedDispatcher(8, this))
    }

    override fun onPause() {
        super.onPause()
        // Only when finishing: deadline returns to 0 so nothing is carried over, bitmapCache is
        // re-enabled and its text reset. An ordinary pause leaves the countdown running.
        if (isFinishing) {
            countdown?.cancel()
            deadline = 0
            (binder.bitmapCache as TextView).isEnabled = true
            (binder.bitmapCache as TextView).text = getString(2131952919)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved even when 0, which onCreate treats as no countdown.
        outState.putLong("countdown_deadline", deadline)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // The timer is cancelled before super continues the teardown.
        countdown?.cancel()
        super.onDestroy()
    }
}
