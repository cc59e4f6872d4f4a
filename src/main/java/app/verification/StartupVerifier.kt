/*
 * A thin wrapper that runs the monitor's full startup verification sequence with the stored
 * context; being suspend, it must be called from a coroutine.
 */
package app.verification

import android.content.Context
import com.lp.diary.time.lock.checker.ApplicationLifecycleVerificationMonitor

/**
 * Implementation for startup verification coordination
 */
class StartupVerifier(
    private val monitor: ApplicationLifecycleVerificationMonitor,
    private val context: Context
) {
    suspend fun run() {
        monitor.performStartupVerificationSequence(context)
    }
}
