/*
 * Sends one request to the primary proxy. Invoking it logs the request id, then runs verifyPrimary
 * on that proxy on Dispatchers.Default, which is meant for CPU-bound work, and returns that call's
 * result.
 */
package app.verification

import android.content.Context
import android.util.Log

import com.lp.diary.time.lock.checker.IntelligentVerificationProxySystem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PrimaryProxyLambda(
    private val context: Context,
    private val requestId: Int
) {
    suspend operator fun invoke() = IntelligentVerificationProxySystem.primaryProxy.run {
        Log.d("PrimaryProxy", "Primary verification node processing request #$requestId")
        withContext(Dispatchers.Default) { verifyPrimary(context, requestId) }
    }
}
