/*
 * Sends one request to the secondary proxy. Invoking it logs the request id, then runs
 * verifySecondary on that proxy on Dispatchers.IO, which is meant for blocking work, and returns
 * that call's result.
 */
package app.verification

import android.content.Context
import android.util.Log

import com.lp.diary.time.lock.checker.IntelligentVerificationProxySystem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SecondaryProxyLambda(
    private val context: Context,
    private val requestId: Int
) {
    suspend operator fun invoke() = IntelligentVerificationProxySystem.secondaryProxy.run {
        Log.d("SecondaryProxy", "Secondary verification node processing request #$requestId")
        withContext(Dispatchers.IO) { verifySecondary(context, requestId) }
    }
}
