/*
 * Shows a full-screen, non-cancelable loading dialog whose status line starts on the first of
 * three messages. Two seconds after the view is created it posts messageRunnable on the main
 * looper, and every pending callback on that handler is dropped when the view is destroyed.
 */
package app.account.form

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.lifecycle.task.TaskDispatcher
import com.lp.diary.time.lock.R

class VerificationDialogFragment : DialogFragment() {

    val messages = listOf(
        "正在验证账号信息...",
        "正在确认会员状态...",
        "马上就好..."
    )
    var messageIndex = 0
    var messageView: TextView? = null

    val handler = Handler(Looper.getMainLooper())
    val messageRunnable = TaskDispatcher(5, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar)
        // Back presses and outside touches cannot dismiss the dialog, so it must be closed from
        // code.
        setCancelable(false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            // A fully transparent window background and the MATCH_PARENT layout let the inflated
            // layout cover the whole screen.
            setBackgroundDrawable(ColorDrawable(0x00000000))
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_verification_loading, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        messageView = view.findViewById(R.id.tv_verification_status)
        messageIndex = 0
        messageView?.text = messages[0]

        handler.postDelayed(messageRunnable, 2000)
    }

    override fun onDestroyView() {
        // Passing null removes every queued runnable and message, so nothing queued runs against
        // the destroyed view.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
