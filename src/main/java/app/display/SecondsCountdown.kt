package app.display

import android.os.CountDownTimer
import app.timer.CountdownListener

/**
 * A countdown of [seconds] seconds on the main looper: [start] reports the seconds left once a
 * second and the end to its listener; [cancel] stops it without reporting the end.
 */
class SecondsCountdown(private val seconds: Int) {
    private var timer: CountDownTimer? = null

    fun start(listener: CountdownListener) {
        cancel()
        timer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                listener.showAttemptCount(((millisUntilFinished + 999) / 1000).toInt())
            }

            override fun onFinish() {
                listener.onForgetFormReady()
            }
        }.start()
    }

    fun cancel() {
        timer?.cancel()
        timer = null
    }
}
