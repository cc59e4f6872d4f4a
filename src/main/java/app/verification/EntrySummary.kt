package app.verification

/**
 * The user permission controller SecurityVerificationCore holds. The permission analysis itself
 * runs in securityCheck (SecurityCheckCoroutine.kt), which reads the feature access from
 * PremiumManager; nothing calls a member of the controller.
 */
class EntrySummary
