/*
 * Wraps a suspending block as a three-argument function whose last argument is the caller's
 * continuation, and runs it as a hand-driven state machine. Each invoke builds a fresh instance
 * holding the delegate, both arguments and that continuation, then calls invokeSuspend directly: a
 * value ready at once goes straight back to the caller, while a suspended step later returns
 * through resumeWith to the completion. caseId picks the work: pass two values on, reverse-geocode
 * a Location, or transform input and emit it to a FlowCollector. label records which step the next
 * resume runs.
 */
package androidx.paging

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.util.Log
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.feature.location.DeviceLocationProvider
import android.location.Address
import com.lp.diary.time.lock.feature.location.CancelHandler
import com.lp.diary.time.lock.feature.location.GeocodeCallback
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * delegate is cast according to caseId: a Function3 for 0 and 4, a DeviceLocationProvider for 1
 * and a Function2 for 3, so a mismatched pairing fails with ClassCastException on the first
 * invoke.
 */
class q1_2(
    val delegate: Any?,
    val completion: Continuation<Any?>?,
    val caseId: Int
) : Continuation<Any?>, Function3<Any?, Any?, Any?, Any?> {

    /**
     * Borrowed from the completion, so reading it on an instance built with a null completion
     * throws NullPointerException.
     */
    override val context: CoroutineContext
        get() = completion!!.context

    /**
     * Runs the next step of the block with the resumed value; a failure is handed on to the
     * completion, and so is the block's result once it no longer suspends.
     */
    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            val value = invokeSuspend(result.getOrThrow())
            // A suspended step will call resumeWith again later, so nothing is passed to the
            // completion yet.
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        completion!!.resumeWith(outcome)
    }

    /**
     * Fixes caseId at 3, the only case whose delegate takes one value plus the continuation.
     */
    constructor(block: Function2<Any?, Any?, Any?>, completion: Continuation<Any?>?) : this(block as Any?, completion, 3)

    constructor(block: Function3<Any?, Any?, Any?, Any?>, completion: Continuation<Any?>?, caseId: Int) : this(block as Any?, completion, caseId)

    /**
     * Starts at 0 and is set before each call that may suspend, so the next resume lands on the
     * step after it.
     */
    var label: Int = 0
    /**
     * Inputs carried from invoke to the first step; which field holds the collector differs by
     * case, and steps clear the field once no later step needs it.
     */
    var firstArg: Any? = null
    var secondArg: Any? = null

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // Every branch except 2 builds a new instance, so label and the stored arguments are never
        // shared between calls.
        return when (caseId) {
            0 -> {
                val cont = p3 as Continuation<Any?>
                val lambda = q1_2(delegate as Function3<Any?, Any?, Any?, Any?>, cont, 0)
                lambda.firstArg = p1
                lambda.secondArg = p2
                // Returns the first step's outcome directly; COROUTINE_SUSPENDED tells the caller
                // the real result will arrive through cont.
                lambda.invokeSuspend(Unit)
            }
            1 -> {
                val context = p1 as Context
                val location = p2 as Location
                val cont = p3 as Continuation<Any?>
                val lambda = q1_2(delegate as DeviceLocationProvider, cont, 1)
                lambda.firstArg = context
                lambda.secondArg = location
                lambda.invokeSuspend(Unit)
            }
            // Tag 2 is not handled: both invoke and invokeSuspend throw IllegalStateException for
            // it.
            2 -> error("tag 2: library copy, see q1_2LibraryCopies.kt")
            3 -> {
                val collector = p1 as FlowCollector<Any?>
                val cont = p3 as Continuation<Any?>
                val lambda = q1_2(delegate as Function2<Any?, Any?, Any?>, cont)
                // Case 3 of invokeSuspend reads the collector from secondArg and the value from
                // firstArg, the reverse of case 4.
                lambda.secondArg = collector
                lambda.firstArg = p2
                lambda.invokeSuspend(Unit)
            }
            else -> {
                val collector = p1 as FlowCollector<Any?>
                val array = p2 as Array<Any?>
                val cont = p3 as Continuation<Any?>
                val lambda = q1_2(delegate as Function3<Any?, Any?, Any?, Any?>, cont, 4)
                lambda.firstArg = collector
                lambda.secondArg = array
                lambda.invokeSuspend(Unit)
            }
        }
    }

    fun invokeSuspend(result: Any?): Any? {
        val coroutineSingletons = COROUTINE_SUSPENDED

        when (caseId) {
            0 -> {
                when (label) {
                    0 -> {
                        // a failed resume was already thrown by resumeWith
                        val first = firstArg
                        val second = secondArg
                        // Drops the first argument before the block may suspend, since label 1
                        // needs only the resumed value.
                        firstArg = null
                        label = 1
                        val block = delegate as Function3<Any?, Any?, Any?, Any?>
                        // The block receives this instance as its continuation, so if it suspends,
                        // its result comes back through resumeWith into label 1.
                        val res = block.invoke(first, second, this)
                        if (res === coroutineSingletons) return coroutineSingletons
                        return res
                    }
                    1 -> {
                        // a failed resume was already thrown by resumeWith
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            1 -> {
                when (label) {
                    0 -> {
                        // a failed resume was already thrown by resumeWith
                        val context = firstArg as Context
                        val location = secondArg as Location
                        firstArg = null
                        label = 1

                        // Look up the addresses of the location through the platform geocoder
                        val provider = delegate as DeviceLocationProvider
                        // With no geocoder backend the lookup ends at once with an empty list,
                        // without suspending.
                        if (!Geocoder.isPresent()) {
                            return emptyList<Any?>()
                        }
                        // Addresses are produced for the default locale at the moment of the call.
                        val geocoder = Geocoder(context, Locale.getDefault())
                        // API 33 and above use the listener form of getFromLocation, with the
                        // continuation handed to GeocodeCallback; older levels run the blocking
                        // form on the shared executor. Both ask for at most 3 addresses and start
                        // their block with this instance as completion, so a later result lands in
                        // label 1.
                        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            (suspend {
                                suspendCancellableCoroutine<List<Address>> { cancellable ->
                                    geocoder.getFromLocation(
                                        location.latitude,
                                        location.longitude,
                                        3,
                                        GeocodeCallback(cancellable)
                                    )
                                }
                            }).startCoroutineUninterceptedOrReturn(this)
                        } else {
                            (suspend {
                                suspendCancellableCoroutine<List<Address>> { cancellable ->
                                    val callable = java.util.concurrent.Callable {
                                        // Any exception, or a null list, from the blocking lookup
                                        // becomes an empty list instead of a failure.
                                        @Suppress("DEPRECATION")
                                        val found = runCatching {
                                            geocoder.getFromLocation(location.latitude, location.longitude, 3)
                                        }.getOrNull() ?: emptyList()
                                        // Resumes only while the waiting call is still active, so
                                        // a cancelled lookup delivers nothing.
                                        if (cancellable.isActive) cancellable.resumeWith(Result.success(found))
                                    }
                                    val future = DeviceLocationProvider.EXECUTOR.submit(callable)
                                    // CancelHandler holds the submitted future, tying the background
                                    // lookup to this suspended call.
                                    cancellable.invokeOnCancellation(CancelHandler(0, future) as (Throwable?) -> Unit)
                                }
                            }).startCoroutineUninterceptedOrReturn(this)
                        }
                    }
                    1 -> {
                        // a failed resume was already thrown by resumeWith
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            2 -> error("tag 2: library copy, see q1_2LibraryCopies.kt")
            3 -> {
                when (label) {
                    0 -> {
                        // a failed resume was already thrown by resumeWith
                        val collector = secondArg as FlowCollector<Any?>
                        val inputValue = firstArg

                        // Keeps the collector, because after a suspended transform label 1 must
                        // still emit to it.
                        secondArg = collector
                        label = 1
                        val transform = delegate as Function2<Any?, Any?, Any?>
                        // Example: with a transform that doubles and an input of 2, nothing
                        // suspends, 4 is emitted right away and Unit is returned.
                        val transformed = transform.invoke(inputValue, this)

                        if (transformed === coroutineSingletons) return coroutineSingletons

                        // Cleared before emitting because no later step uses the collector.
                        secondArg = null
                        label = 2
                        // If emit suspends, its completion resumes this instance at label 2, which
                        // ends with Unit.
                        if ((suspend { collector.emit(transformed) }).startCoroutineUninterceptedOrReturn(this) === coroutineSingletons) return coroutineSingletons
                        return Unit
                    }
                    1 -> {
                        // The transform's value arrives as result, so it is emitted just as the
                        // non-suspending path would emit it.
                        val collector = secondArg as FlowCollector<Any?>
                        // a failed resume was already thrown by resumeWith
                        val transformed = result

                        secondArg = null
                        label = 2
                        if ((suspend { collector.emit(transformed) }).startCoroutineUninterceptedOrReturn(this) === coroutineSingletons) return coroutineSingletons
                        return Unit
                    }
                    2 -> {
                        // a failed resume was already thrown by resumeWith
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            else -> {
                // Applies the transform to the first two values and emits its result
                when (label) {
                    0 -> {
                        // a failed resume was already thrown by resumeWith
                        val collector = firstArg as FlowCollector<Any?>
                        val array = secondArg as Array<Any?>
                        // The array must hold at least two items, or this throws
                        // ArrayIndexOutOfBoundsException; extra items are ignored. Example: [3, 4]
                        // with an adding transform emits 7.
                        val first = array[0]
                        val second = array[1]

                        // Keeps the collector for label 1, which has to emit after a suspended
                        // transform.
                        firstArg = collector
                        label = 1
                        val transform = delegate as Function3<Any?, Any?, Any?, Any?>
                        val transformed = transform.invoke(first, second, this)
                        if (transformed === coroutineSingletons) return coroutineSingletons
                        firstArg = null
                        label = 2
                        // A suspended emit resumes at label 2, which ends with Unit.
                        if ((suspend { collector.emit(transformed) }).startCoroutineUninterceptedOrReturn(this) === coroutineSingletons) return coroutineSingletons
                        return Unit
                    }
                    1 -> {
                        // Same emit path as label 0, with the transform's value taken from the
                        // resume.
                        val collector = firstArg as FlowCollector<Any?>
                        // a failed resume was already thrown by resumeWith
                        val transformed = result
                        firstArg = null
                        label = 2
                        if ((suspend { collector.emit(transformed) }).startCoroutineUninterceptedOrReturn(this) === coroutineSingletons) return coroutineSingletons
                        return Unit
                    }
                    2 -> {
                        // a failed resume was already thrown by resumeWith
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
        }
    }
}
