package app.backup.thirdparty

import android.content.Context
import app.teltador.ContextTask
import kotlin.concurrent.withLock

/**
 * Each holder from tryAcquireReadiness must be matched by one releaseReadiness, or the holder
 * count never reaches zero.
 */
object ImportReadinessGate {
    internal val state = ImportGate()

    // Registers one more holder unless the gate is cancelled or the check already passes.
    fun tryAcquireReadiness(context: Context): Boolean {
        val condition = ContextTask(context, 4)
        // First check skips the lock; the check is repeated under the lock, since its result can
        // change before the lock is taken.
        if (condition.invoke() as Boolean) return false
        return state.lock.withLock {
            if (state.cancelled || condition.invoke() as Boolean) return@withLock false
            state.waiters++
            true
        }
    }

    // Drops one holder and wakes the waiting threads once none is left.
    fun releaseReadiness() {
        state.lock.withLock {
            // Releasing without a matching acquire throws IllegalStateException.
            check(state.waiters > 0) { "No natural sync owns import readiness" }
            state.waiters--
            if (state.waiters == 0) {
                state.available.signalAll()
            }
        }
    }

    /**
     * Does nothing unless running; otherwise clears the flags and wakes every waiter.
     */
    fun resetState() {
        state.lock.withLock {
            if (!state.running) return
            state.running = false
            state.cancelled = false
            state.finished = false
            state.available.signalAll()
        }
    }
}
