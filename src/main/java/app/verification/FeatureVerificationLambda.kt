/*
 * Wraps one deep access check as a suspendable call. Invoking it runs the center's verification
 * for the feature and level, stores the result under the cache key, logs GRANTED or DENIED, and
 * returns the result. The cache write comes before the return.
 */
package app.verification

import android.content.Context
import android.util.Log

import com.lp.diary.time.lock.checker.AccessLevel
import com.lp.diary.time.lock.checker.FeatureAccessVerificationCenter

class FeatureVerificationLambda(
    private val center: FeatureAccessVerificationCenter,
    private val context: Context,
    private val featureName: String,
    private val level: AccessLevel,
    private val cacheKey: String
) {
    suspend operator fun invoke(): FeatureVerificationResult {
        val result = center.performDeepFeatureVerification(context, featureName, level)
        center.cachePermissionResult(cacheKey, result)
        Log.i("FeatureVerification", "Feature verification completed: $featureName = ${if (result.hasAccess) "GRANTED" else "DENIED"}")
        return result
    }
}
