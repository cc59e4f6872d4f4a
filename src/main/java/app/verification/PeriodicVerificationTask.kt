package app.verification

import android.content.Context
import android.util.Log
import com.lp.diary.time.lock.checker.ApplicationLifecycleVerificationMonitor
import kotlinx.coroutines.runBlocking

/**
 * The follow-up check VerificationStateSaver schedules on the monitor's background executor: a
 * quick verification, and the full sequence when it fails. [round] numbers the follow-up.
 */
class PeriodicVerificationTask(
    private val monitor: ApplicationLifecycleVerificationMonitor,
    private val context: Context,
    private val round: Int
) : Runnable {
    override fun run() {
        try {
            runBlocking {
                val valid = monitor.performQuickVerification(context)
                Log.i("LifecycleMonitor", "Periodic verification #$round: ${if (valid) "VALID" else "INVALID"}")
                if (!valid) monitor.performStartupVerificationSequence(context)
            }
        } catch (e: Exception) {
            Log.w("LifecycleMonitor", "Periodic verification #$round failed: ${e.message}")
        }
    }
}
