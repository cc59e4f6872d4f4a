/*
 * Holds a snapshot of lock settings and reports which lock types can be used, always in the order
 * gesture, numeric, biometric. primaryType is carried along but is not consulted here.
 */
package app.lock.callbacks

import com.lp.diary.time.lock.feature.lock.LockType

data class LockScreenConfig(
    val patternPassword: ArrayList<*>?,
    val biometricEnabled: Boolean,
    val patternEnabled: Boolean,
    val numericPassword: String?,
    val numericEnabled: Boolean,
    val primaryType: String?,
) {

    fun getAvailableLockTypes(): List<LockType> {
        return buildList {
            // A gesture lock counts only when it is enabled and a non-empty pattern is stored.
            if (patternEnabled && !patternPassword.isNullOrEmpty()) {
                add(LockType.GESTURE)
            }
            // A numeric lock needs exactly four ASCII digits
            if (numericEnabled && numericPassword != null && numericPassword.length == 4 && numericPassword.all { it in '0'..'9' }) {
                add(LockType.NUMERIC)
            }
            // Biometric needs only its flag, and no stored secret is checked for it.
            if (biometricEnabled) {
                add(LockType.BIOMETRIC)
            }
        }
    }
}
