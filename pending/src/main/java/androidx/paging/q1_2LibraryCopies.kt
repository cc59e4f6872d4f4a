package androidx.paging

// Moved verbatim out of q1_2.kt: q1_2's tag 2, Firebase Sessions'
// fallback when the session datastore cannot be read. No call site builds q1_2 with tag 2, and
// Firebase Sessions is not served here. These are the tag-2 branches of invoke and invokeSuspend;
// this file stays in pending.

import android.util.Log
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.FlowCollector

/** q1_2's tag-2 branches, kept with the fields they read. */
private class q1_2Tag2Copy(val delegate: Any?) {
    var label: Int = 0
    var firstArg: Any? = null
    var secondArg: Any? = null

    fun invoke(caseId: Int, p1: Any?, p2: Any?, p3: Any?): Any? {
        return when (caseId) {
            2 -> {
                val collector = p1 as FlowCollector<Any?>
                val throwable = p2 as Throwable
                val cont = p3 as Continuation<Any?>
                val lambda = q1_2(delegate as app.session.Z_2, cont, 2)
                lambda.firstArg = collector
                lambda.secondArg = throwable
                lambda.invokeSuspend(Unit)
            }
            else -> null
        }
    }

    fun invokeSuspend(caseId: Int, result: Any?, coroutineSingletons: Any?): Any? {
        when (caseId) {
            2 -> {
                when (label) {
                    0 -> {
                        // a failed resume was already thrown by resumeWith
                        val collector = firstArg as FlowCollector<Any?>
                        val exception = secondArg as Throwable

                        // Fall back to a freshly generated session when the datastore can't be read
                        val sessionDatastore = delegate as app.session.Z_2
                        // A datastore read failure does not end the flow. A session built from a
                        // new id, with null other fields, is emitted instead, and the exception is
                        // only logged.
                        val sessionId = sessionDatastore.b.a(null)
                        val sessionData = app.session.D_2(sessionId, null, null)
                        Log.d(
                            "FirebaseSessions",
                            "Init session datastore failed with exception message: ${exception.message}. Emit fallback session ${sessionId.a}"
                        )
                        firstArg = null
                        label = 1
                        // Label 1 is set first, so a resume after suspension returns Unit without
                        // emitting again.
                        if ((suspend { collector.emit(sessionData) }).startCoroutineUninterceptedOrReturn(this) === coroutineSingletons) return coroutineSingletons
                        return Unit
                    }
                    1 -> {
                        // a failed resume was already thrown by resumeWith
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
        }
        return null
    }
}
