package com.lp.diary.time.lock.feature.panel.sound

import android.os.Handler
import android.os.Looper

/**
 * The recorder panel's clock. While [running], [task] runs every second on the main thread and
 * hands [onTick] the recorded time in ms; the time between a pause (running false, task removed)
 * and the resume (startTime reset, task posted again) is not counted.
 */
class RecordTimer(private val onTick: (Any?) -> Any?) {
    @Volatile
    var running = false
    var startTime = 0L
    var elapsed = 0L
    val handler: Handler? = Handler(Looper.getMainLooper())

    val task: Runnable = object : Runnable {
        override fun run() {
            if (!running) return
            val now = System.currentTimeMillis()
            elapsed += now - startTime
            startTime = now
            onTick(elapsed)
            if (running) handler?.postDelayed(this, 1000L)
        }
    }

    /** The tick task under the name the panel uses. */
    val tickRunnable: Runnable get() = task
}
