package com.lp.diary.time.lock

import android.os.Looper
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until [condition] holds, for at most [timeoutMs]; then fails with [what].
 * Each round runs what is due, or, with a [step], moves the looper's clock that far ahead first
 * (for delays, debounces and timers the condition waits on).
 */
fun waitFor(what: () -> String, timeoutMs: Long = 20_000, step: Duration? = null, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < deadline) {
        if (step == null) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(step)
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for " + what())
}

fun waitFor(what: String, timeoutMs: Long = 20_000, step: Duration? = null, condition: () -> Boolean) =
    waitFor({ what }, timeoutMs, step, condition)
