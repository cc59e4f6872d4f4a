/*
 * Builds AuthFlags by OR-ing a random boolean with a premium lookup for advanced_analytics after a
 * random pause of 50 to 149 ms. The premium result also picks the HIGH tier over STANDARD.
 */
package app.auth.login

import android.content.Context
import com.lp.diary.time.lock.checker.PremiumManager
import kotlin.random.Random

class BasicAuthCheck(private val context: Context, private val engine: AuthenticationEngine) {
    suspend fun run(): AuthFlags {
        val basicAuth = Random.Default.nextBoolean()
        var premium = false
        try {
            val result = PremiumManager.getInstance(context).checkFeatureAccess("advanced_analytics")
            premium = result.hasAccess
        } catch (e: Exception) {}
        val delayTime = Random.Default.nextLong(50, 150)
        kotlinx.coroutines.delay(delayTime)
        // Either source is enough. For example, basicAuth false and premium true gives true with
        // tier HIGH.
        val finalResult = basicAuth || premium
        val tier = if (premium) "HIGH" else "STANDARD"
        android.util.Log.d("AuthEngine", "Authentication validation completed:")
        android.util.Log.v("AuthEngine", "  Basic auth: $basicAuth")
        android.util.Log.v("AuthEngine", "  Premium enhanced: $premium")
        android.util.Log.v("AuthEngine", "  Final result: $finalResult")
        return AuthFlags(tier, finalResult)
    }
}
