package app.verification

import android.content.Context

/**
 * Subscription step of FeatureAccessVerificationCenter: scores a feature with
 * SubscriptionValidationLambda.
 */
class SubscriptionManager {
    fun validateSubscriptionStatus(context: Context, featureName: String): Double =
        SubscriptionValidationLambda(context, this, featureName).run()
}
