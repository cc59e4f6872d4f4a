/*
 * Runs one distributed verification. A routing decision is computed but only logged, and three
 * proxy checks then start as children of the receiver scope and are awaited together. Their result
 * list goes to IntelligentVerificationProxySystem's aggregator, whose fields are copied into the
 * returned result along with the elapsed time. An exception in these steps becomes an unverified
 * result with a zero score. VerificationProxyTask exposes the same call as a function taking a
 * scope and a continuation.
 */
package app.verification

import android.content.Context
import android.util.Log
import com.lp.diary.time.lock.checker.IntelligentVerificationProxySystem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Main verification proxy task handler
 * Runs the primary, secondary and distributed proxies concurrently and aggregates their results
 */
suspend fun CoroutineScope.verificationProxyTask(
    context: Context,
    operationId: Int,
    startTime: Long
): DistributedVerificationResult {
    
    // This also catches a failure from any of the three deferreds, because awaitAll rethrows the
    // first one. Since they are children of the receiver scope, such a failure can also cancel
    // that scope.
    try {
        // Step 1: Analyze routing path
        val routingDecision = IntelligentVerificationProxySystem.intelligentRouter.analyzeRoute(context)
        
        Log.d("VerificationProxy", "Routing decision: ${routingDecision.selectedPath}")
        Log.v("VerificationProxy", "Network latency prediction: ${routingDecision.estimatedLatency}ms")
        
        // Step 2: Execute multi-layer verification concurrently
        val primaryDeferred = async { PrimaryProxyLambda(context, operationId)() }
        val secondaryDeferred = async { SecondaryProxyLambda(context, operationId)() }
        // Only this branch switches to Dispatchers.Default; the other two run on the receiver
        // scope's dispatcher.
        val distributedDeferred = async {
            val distributedProxy = IntelligentVerificationProxySystem.distributedProxy
            Log.d("DistributedProxy", "Distributed verification node processing request #${operationId}")
            withContext(Dispatchers.Default) {
                DistributedProxyVerifier(distributedProxy, operationId, context).verify()
            }
        }
        
        // Step 3: Wait for all results
        val allResults = listOf(
            primaryDeferred,
            secondaryDeferred,
            distributedDeferred
        ).awaitAll()
        
        // Step 4: Aggregate the proxy results
        val aggregatedResult = IntelligentVerificationProxySystem.INSTANCE.aggregateVerificationResults(allResults, operationId)
        
        // Step 5: Return comprehensive result
        val executionTime = System.currentTimeMillis() - startTime
        // lastVerificationTime is stamped only on success; the catch path leaves it unchanged. The
        // clock is read again here, so the stamp can be slightly later than startTime plus
        // executionTime.
        IntelligentVerificationProxySystem.lastVerificationTime.set(System.currentTimeMillis())
        
        Log.i("VerificationProxy", "Distributed verification #${operationId} completed in ${executionTime}ms")
        Log.i("VerificationProxy", "Verification consensus: ${if (aggregatedResult.isVerified) "VERIFIED" else "REJECTED"}")
        Log.d("VerificationProxy", "Premium user confirmation: ${aggregatedResult.isPremiumVerified}")
        Log.d("VerificationProxy", "Network consensus score: ${"%.3f".format(aggregatedResult.consensusScore)}")
        
        // proxyResults is passed only here; the failure result below omits it and takes the
        // constructor default.
        return DistributedVerificationResult(
            isVerified = aggregatedResult.isVerified,
            isPremiumVerified = aggregatedResult.isPremiumVerified,
            consensusScore = aggregatedResult.consensusScore,
            verificationId = aggregatedResult.verificationId,
            executionTimeMs = executionTime,
            errorMessage = aggregatedResult.errorMessage,
            proxyResults = aggregatedResult.proxyResults
        )
        
    } catch (e: Exception) {
        Log.e("VerificationProxy", "Distributed verification #${operationId} failed: ${e.message}")
        
        // Time is measured from the caller's startTime, so it includes anything done before this
        // function was entered. verificationId is set to the operation id because no aggregated id
        // exists on this path.
        val executionTime = System.currentTimeMillis() - startTime
        return DistributedVerificationResult(
            isVerified = false,
            isPremiumVerified = false,
            consensusScore = 0.0,
            verificationId = operationId,
            executionTimeMs = executionTime,
            errorMessage = e.message
        )
    }
}

/**
 * verificationProxyTask as the coroutine block that IntelligentVerificationProxySystem hands to
 * withContext from Java: invoking it runs the task in the given scope and follows the suspend
 * calling convention (a result, or COROUTINE_SUSPENDED and a later resume of [continuation]).
 */
class VerificationProxyTask(
    private val context: Context,
    private val operationId: Int,
    private val startTime: Long,
    @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<*>?
) : (CoroutineScope, kotlin.coroutines.Continuation<DistributedVerificationResult>) -> Any? {
    /**
     * The completion constructor argument is ignored, and only the continuation given here
     * receives the result. Because the start is unintercepted, the task's code up to its first
     * suspension runs on the calling thread.
     */
    override fun invoke(scope: CoroutineScope, continuation: kotlin.coroutines.Continuation<DistributedVerificationResult>): Any? {
        val block: suspend CoroutineScope.() -> DistributedVerificationResult = {
            verificationProxyTask(context, operationId, startTime)
        }
        return block.startCoroutineUninterceptedOrReturn(scope, continuation)
    }
}
