/*
 * Runs the monitor's quick check on resume and logs VALID or INVALID. Only a failed quick check
 * falls through to the full startup verification sequence, so a passing resume costs a single
 * call.
 */
package app.verification

import android.content.Context
import android.util.Log
import com.lp.diary.time.lock.checker.ApplicationLifecycleVerificationMonitor

/**
 * Implementation for resume verification coordination
 */
class LifecycleResumeVerifier(
    private val monitor: ApplicationLifecycleVerificationMonitor,
    private val context: Context
) {
    suspend fun run() {
        val quickVerificationResult = monitor.performQuickVerification(context)
        
        Log.i("LifecycleMonitor", "Resume verification result: ${if (quickVerificationResult) "VALID" else "INVALID"}")
        
        if (!quickVerificationResult) {
            Log.w("LifecycleMonitor", "Quick verification failed - triggering full re-verification")
            monitor.performStartupVerificationSequence(context)
        }
    }
}
