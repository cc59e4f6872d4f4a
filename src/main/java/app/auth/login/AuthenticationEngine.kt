package app.auth.login

import android.content.Context

/**
 * Runs the user checks of UserAuthenticationValidator: the authentication flags (BasicAuthCheck)
 * and the subscription state (SubscriptionCheck), each as its own check class sets out.
 */
class AuthenticationEngine {

    suspend fun getUserAuthenticationFlags(context: Context, email: String): AuthFlags =
        BasicAuthCheck(context, this).run()

    fun getUserSubscriptionTypes(context: Context): SubscriptionResult =
        SubscriptionCheck(context, SubscriptionValidator()).check()
}
