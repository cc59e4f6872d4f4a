package collections

/**
 * Premium readiness flag read by the lock settings next to the VIP state and the native check:
 * null until known, false once the feature check has failed (then PIN and biometric stay locked).
 */
object StateCache {
    @JvmField
    @Volatile
    var flag: Boolean? = null
}
