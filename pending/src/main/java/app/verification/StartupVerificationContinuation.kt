@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.verification

import android.content.Context
import com.lp.diary.time.lock.checker.ApplicationLifecycleVerificationMonitor
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Suspend state for the monitor's startup verification sequence. invokeSuspend stores the outcome
 * in result and re-enters performStartupVerificationSequence with this object so it can continue.
 */
class StartupVerificationContinuation(
    val monitor: ApplicationLifecycleVerificationMonitor,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var lifecycleMonitor: ApplicationLifecycleVerificationMonitor? = null
    var context: Context? = null
    var iterator: Iterator<*>? = null
    var tag: String? = null
    var result: Any? = null
    var flags: Int = 0
    override fun invokeSuspend(e: Result<Any?>): Any? {
        this.result = e
        // Sets the sign bit so the monitor's state machine knows it is being resumed
        this.flags = flags or Int.MIN_VALUE
        return monitor.performStartupVerificationSequence(null, this)
    }
}
