/*
 * Builds the feedback screen entirely in code, without a layout file. It is a vertical column
 * holding a title, a multi-line message box and a row with Cancel and Send. Both buttons use the
 * same listener class, given the activity and the message box, with true for Cancel and false for
 * Send.
 */
package com.lp.common.uimodule.feedback

import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui.clicks.FeedbackExitListener
import com.lp.diary.time.lock.R

/**
 * The feedback screen, opened from the rating card and dialog (extra IS_FROM_RATE when a low rating
 * led here): the user writes a message; Send hands it to an email app, Cancel just closes.
 */
class FeedBackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Converts 16dp to pixels; a density of 2.0 gives 32 px of padding on each side.
        val pad = (16 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }
        root.addView(TextView(this).apply {
            setText(R.string.feedback_title)
            textSize = 20f
        })
        val messageInput = EditText(this).apply {
            setHint(R.string.feedback_hint)
            gravity = Gravity.TOP or Gravity.START
            // Together with top-start gravity, this opens the box as a six-line area with text
            // starting at its top-left.
            minLines = 6
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the box spans the full width and grows
        // in height with its text.
        root.addView(messageInput, LinearLayout.LayoutParams(-1, -2))
        val buttons = LinearLayout(this).apply { gravity = Gravity.END }
        buttons.addView(Button(this).apply {
            setText(R.string.cancel)
            setOnClickListener(FeedbackExitListener(true, this@FeedBackActivity, messageInput))
        })
        buttons.addView(Button(this).apply {
            setText(R.string.feedback_send)
            setOnClickListener(FeedbackExitListener(false, this@FeedBackActivity, messageInput))
        })
        root.addView(buttons, LinearLayout.LayoutParams(-1, -2))
        setContentView(root)
    }
}
