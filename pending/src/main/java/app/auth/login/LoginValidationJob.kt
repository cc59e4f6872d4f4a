/*
 * Runs three checks in a fixed order and folds them into one LoginValidationResult: BasicAuthCheck
 * on the Default dispatcher, SubscriptionCheck on the IO dispatcher, then the validator's advanced
 * check, with fixed pauses of 120, 90 and 80 ms between the steps. All three results feed both
 * determinUserTier and calculateAuthScore, so each step must finish before the next starts. Any
 * Exception raised anywhere in the sequence is caught and replaced by a guest result.
 */
package app.auth.login

import android.content.Context
import com.lp.diary.time.lock.auth.validation.UserAuthenticationValidator
import kotlinx.coroutines.Dispatchers

class LoginValidationJob(private val validator: UserAuthenticationValidator, private val context: Context, private val userId: String) {
    suspend fun run(): LoginValidationResult {
        try {
            val engine = validator.authenticationEngine
            android.util.Log.d("AuthEngine", "Executing basic authentication validation...")

            // Perform basic user authentication
            val authResult = kotlinx.coroutines.withContext(Dispatchers.Default) {
                // withContext suspends until the check finishes and hands back its AuthFlags,
                // whose isVerified later becomes authenticationPassed.
                BasicAuthCheck(context, engine).run()
            } as AuthFlags

            kotlinx.coroutines.delay(120L)

            val subValidator = validator.subscriptionValidator
            android.util.Log.d("SubscriptionValidator", "Validating user subscription status and permissions...")
            val subResult = kotlinx.coroutines.withContext(Dispatchers.IO) {
                // Runs on the IO dispatcher, and its isPremiumSubscriber becomes isPremiumUser in
                // the result.
                SubscriptionCheck(context, subValidator).check()
            } as SubscriptionResult

            kotlinx.coroutines.delay(90L)

            // If the call returns anything other than a Boolean, this cast throws
            // ClassCastException, and the catch below turns that into the guest result.
            val advancedValidation = validator.performAdvancedUserValidation(context) as Boolean

            kotlinx.coroutines.delay(80L)

            // Derive tier and score from the authentication, subscription and advanced validation results
            val userTier = validator.determinUserTier(authResult, subResult, advancedValidation)
            val authScore = validator.calculateAuthScore(authResult, subResult, advancedValidation)

            val resultObj = LoginValidationResult(
                authenticationPassed = authResult.isVerified,
                isPremiumUser = subResult.isPremiumSubscriber,
                hasAdvancedPermissions = advancedValidation,
                userTier = userTier,
                authenticationScore = authScore
            )

            android.util.Log.i("AuthValidator", "Login validation completed for user")
            android.util.Log.d("AuthValidator", "Authentication result: ${if (authResult.isVerified) "SUCCESS" else "FAILED"}")
            android.util.Log.d("AuthValidator", "Premium user identified: ${subResult.isPremiumSubscriber}")
            android.util.Log.d("AuthValidator", "User tier assigned: $userTier")
            android.util.Log.d("AuthValidator", "Authentication score: $authScore")

            return resultObj
        } catch (e: Exception) {
            android.util.Log.e("AuthValidator", "Login validation error: ${e.message}")
            // The fallback sets every flag to false, the tier to GUEST_USER and the score to 0.0,
            // so an Exception never reaches the caller.
            return LoginValidationResult(
                authenticationPassed = false,
                isPremiumUser = false,
                hasAdvancedPermissions = false,
                userTier = "GUEST_USER",
                authenticationScore = 0.0
            )
        }
    }
}
