/*
 * Sets up the lock through the same PrefsStore keys the lock screens write, then checks LockUtils'
 * availability answer, its enabled types and its current type. Every test starts from a reopened
 * store, since PrefsStore is a static singleton that would otherwise keep an earlier test's
 * application and saved locks. The biometric case drives Robolectric shadows of FingerprintManager
 * and KeyguardManager to change what the device reports.
 */
package app.lifecycle.task

import android.app.Activity
import android.app.KeyguardManager
import android.hardware.fingerprint.FingerprintManager
import app.common2.PrefsStore
import com.lp.diary.time.lock.feature.lock.LockType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager

/**
 * The app-lock check that HomeActivity asks before it opens a protected page
 * ([LockUtils.isLockAvailable]), and the lock types and primary type it rests on, with the lock
 * settings stored the way the lock screens store them.
 */
@RunWith(RobolectricTestRunner::class)
class LockUtilsTest {

    @Before
    fun freshPreferences() {
        // The store is opened again on the application of this test.
        PrefsStore.instance = null
        // The instance and its prefs are both cleared, so the next getInstance builds the store
        // anew.
        PrefsStore.prefs = null
    }

    /**
     * Only built, not created. The tests use it as the context passed to isLockAvailable and to
     * reach its system services.
     */
    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).get()

    /** As NumericPasswordSetupHandler stores a confirmed PIN. */
    private fun storePin(pin: String) {
        // Called before the static puts so they write to the store opened for this test.
        PrefsStore.getInstance()
        PrefsStore.putString("NUMERIC_PASSWORD", pin)
        PrefsStore.putBoolean("OPEN_NUMERIC_LOCK", true)
        // Turns on the master switch, which disableLock clears in
        // theMasterSwitchOffMeansNoLockEvenWithAPattern.
        LockUtils.enableLock()
    }

    @Test
    fun nothingSetUpMeansNoLock() {
        assertFalse(LockUtils.isLockAvailable(activity()))
        assertNull(LockUtils.getCurrentLockType())
    }

    @Test
    fun aSavedPatternTurnsTheLockOn() {
        // A saved pattern round-trips as the same list and, with no other call, makes the lock
        // available with GESTURE as the current type.
        LockUtils.savePatternPassword(listOf(0, 4, 8))
        assertEquals(listOf(0, 4, 8), LockUtils.loadPatternPassword())
        assertTrue(LockUtils.isLockAvailable(activity()))
        assertEquals(LockType.GESTURE, LockUtils.getCurrentLockType())
    }

    @Test
    fun theMasterSwitchOffMeansNoLockEvenWithAPattern() {
        LockUtils.savePatternPassword(listOf(0, 1, 2, 5))
        LockUtils.disableLock()
        assertFalse(LockUtils.isLockAvailable(activity()))
    }

    @Test
    fun onlyAFourDigitPinCountsAsANumericLock() {
        // "12a4" holds a letter, so it gives no numeric lock even with its switch and the master
        // switch on. "0427" counts, its leading zero kept because it is stored as a string.
        storePin("12a4")
        assertEquals(emptyList<LockType>(), LockUtils.getEnabledLockTypes())
        assertFalse(LockUtils.isLockAvailable(activity()))
        storePin("0427")
        assertEquals(listOf(LockType.NUMERIC), LockUtils.getEnabledLockTypes())
        assertTrue(LockUtils.isLockAvailable(activity()))
    }

    @Test
    fun theSavedPrimaryTypeComesFirstThenBiometricThenTheFirstEnabled() {
        LockUtils.savePatternPassword(listOf(0, 4, 8))
        storePin("0427")
        // With a pattern and a PIN both on and no saved choice, GESTURE comes first. A saved
        // NUMERIC then wins. Once the saved key is removed and biometric is switched on, BIOMETRIC
        // wins over both.
        assertEquals(LockType.GESTURE, LockUtils.getCurrentLockType())
        LockUtils.savePrimaryLockType(LockType.NUMERIC)
        assertEquals(LockType.NUMERIC, LockUtils.getCurrentLockType())
        PrefsStore.remove("PRIMARY_LOCK_TYPE")
        PrefsStore.putBoolean("OPEN_BIOMETRIC_LOCK", true)
        assertEquals(LockType.BIOMETRIC, LockUtils.getCurrentLockType())
    }

    @Test
    fun aTypeThatIsNotEnabledIsNeverSavedAsPrimary() {
        storePin("0427")
        // Only the numeric lock is on, so asking for GESTURE writes nothing.
        LockUtils.savePrimaryLockType(LockType.GESTURE)
        assertFalse(PrefsStore.contains("PRIMARY_LOCK_TYPE"))
    }

    @Test
    fun turningOffTheLastLockTypeTurnsTheLockOff() {
        LockUtils.savePatternPassword(listOf(0, 4, 8))
        storePin("0427")
        // Turning off one of the two types leaves the master switch on, but turning off the last
        // one also turns the lock off.
        LockUtils.disableLockType(LockType.GESTURE)
        assertTrue(LockUtils.isLockEnabled())
        LockUtils.disableLockType(LockType.NUMERIC)
        assertFalse(LockUtils.isLockEnabled())
    }

    @Test
    fun aBiometricLockCountsOnlyWhenTheDeviceCanUnlockWithIt() {
        val activity = activity()
        PrefsStore.getInstance()
        PrefsStore.putBoolean("OPEN_BIOMETRIC_LOCK", true)
        // The pattern switch is forced off, so only the biometric setting can make the lock
        // available.
        PrefsStore.putBoolean("OPEN_PATTERN_LOCK", false)
        LockUtils.enableLock()
        // Without detected hardware the biometric switch alone does not count. With hardware, one
        // enrolled fingerprint and a secure keyguard, it does.
        Shadow.extract<ShadowFingerprintManager>(activity.getSystemService(FingerprintManager::class.java)).setIsHardwareDetected(false)
        assertFalse(LockUtils.isLockAvailable(activity))
        Shadow.extract<ShadowFingerprintManager>(activity.getSystemService(FingerprintManager::class.java)).apply {
            setIsHardwareDetected(true)
            setDefaultFingerprints(1)
        }
        shadowOf(activity.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)
        assertTrue(LockUtils.isLockAvailable(activity))
    }
}
