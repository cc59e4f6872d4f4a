package timer

import android.os.Handler
import android.os.Looper

/**
 * Counts whole seconds down on the main thread: [onTick] gets the seconds left (totalSeconds down
 * to 1), then [onFinish] runs once. Removing the handler's callbacks stops it.
 */
class CountdownTimer(
    private val totalSeconds: Long,
    private val onTick: (Long) -> Unit,
    private val onFinish: () -> Unit,
) {
    var handler: Handler? = Handler(Looper.getMainLooper())
    var isRunning = false
    private var left = totalSeconds

    private val tick = object : Runnable {
        override fun run() {
            if (!isRunning) return
            if (left <= 0) {
                isRunning = false
                onFinish()
                return
            }
            onTick(left)
            left--
            handler?.postDelayed(this, 1000L)
        }
    }

    fun start() {
        handler?.removeCallbacksAndMessages(null)
        left = totalSeconds
        isRunning = true
        handler?.post(tick)
    }
}
