/*
 * Plain value holder for trial status, an untyped feature list and tier.
 */
package app.auth.login

data class UserPermissionInit(
        val trialActivated: Boolean,
        val availableFeatures: List<*>,
        val initialUserTier: String
)
