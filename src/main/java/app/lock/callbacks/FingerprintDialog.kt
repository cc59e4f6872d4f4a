/*
 * Shows a cancellable dialog fragment with a transparent window background that runs a fingerprint
 * scan while it is resumed. onResume starts authentication with a fresh CancellationSignal and a
 * FingerprintCallback bound to this fragment. onPause cancels that signal and raises the cancelled
 * flag, so late error callbacks are dropped. The callback writes into statusText, which
 * onCreateView assigns. Because onResume runs after onCreateView, the view exists before any scan
 * result can arrive.
 */
package app.lock.callbacks

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.os.CancellationSignal
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.ui.clicks.ClickDispatcher
import com.lp.diary.time.lock.R

class FingerprintDialog : DialogFragment() {

    var fingerprintManager: FingerprintManager? = null
    var cancellationSignal: CancellationSignal? = null

    var statusText: TextView? = null
    /**
     * This flag is set only by an onPause that cancelled a live scan, and onResume clears it
     * again.
     */
    var cancelled = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fingerprintManager = context!!.getSystemService(FingerprintManager::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(2131558521, container, false)

        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // FingerprintCallback writes to this view with !!, so it must be assigned before
        // authenticate is called in onResume.
        statusText = view.findViewById(R.id.tv_status)

        val cancelButton: TextView = view.findViewById(R.id.cancel_button)
        cancelButton.text = null
        cancelButton.setOnClickListener(ClickDispatcher(15, this))

        val logOutButton: TextView = view.findViewById(R.id.logout_button)
        logOutButton.text = null

        return view
    }

    override fun onPause() {
        super.onPause()
        val signal = cancellationSignal
        if (signal != null) {
            signal.cancel()
            // Clearing the field makes a second onPause do nothing, so cancelled is raised only
            // when a scan was actually running.
            cancellationSignal = null
            cancelled = true
        }
    }

    override fun onResume() {
        super.onResume()
        cancelled = false

        // A new signal is made on every resume, because a CancellationSignal stays cancelled once
        // cancel has been called on it.
        cancellationSignal = CancellationSignal()

        // No crypto object: plain fingerprint authentication
        fingerprintManager!!.authenticate(
            null,
            cancellationSignal,
            0,
            FingerprintCallback(this),
            null
        )
    }
}
