/*
 * Logs the active flag and subscription type from the m_2.t insights, then schedules a
 * PeriodicVerificationTask on the monitor's background executor to start 30 seconds later.
 */
package app.verification

import android.content.Context
import android.util.Log
import com.google.android.gms.internal.auth.m_2
import com.lp.diary.time.lock.checker.ApplicationLifecycleVerificationMonitor
import com.tencent.mm.opensdk.modelbiz.a_2
import java.util.concurrent.TimeUnit

/**
 * Logs the current verification state and schedules a follow-up task after 30 seconds
 */
class VerificationStateSaver(
    private val monitor: ApplicationLifecycleVerificationMonitor,
    private val context: Context
) {
    fun run() {
        try {
            val insights = m_2.t(context)
            val isActive = insights["isActive"] as? Boolean ?: false
            // This is kept nullable so the log can show NONE when the type is absent or not a
            // String.
            val subscriptionType = insights["subscriptionType"] as? String
            
            Log.i("LifecycleMonitor", "Verification state saved - Active: $isActive, Type: ${subscriptionType ?: "NONE"}")
            
            // Scheduling happens only after the state is logged. If reading the insights throws,
            // the catch below skips scheduling and logs the message instead.
            monitor.backgroundExecutor.schedule(
                PeriodicVerificationTask(monitor, context, 1), 30, TimeUnit.SECONDS
            )
            
        } catch (e: Exception) {
            a_2.r("Error saving verification state: ", e.message, "LifecycleMonitor")
        }
    }
}
