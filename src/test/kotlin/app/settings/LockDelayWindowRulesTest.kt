package app.settings

import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The lock delay (LOCK_SAFE_TIME, picked on the lock settings page): whether a return at a given
 * time since the app was left is within it ([AppSettingsUtils.isWithinRefreshWindow]).
 */
class LockDelayWindowRulesTest {
    private val level = AppSettingsUtils.lock_safe_time

    @After
    fun restore() {
        AppSettingsUtils.lock_safe_time = level
    }

    private fun within(level: Int, secondsAgo: Long): Boolean {
        AppSettingsUtils.lock_safe_time = level
        return AppSettingsUtils.isWithinRefreshWindow(System.currentTimeMillis() - secondsAgo * 1000)
    }

    @Test
    fun theThreeDelaysAreOneThreeAndFiveMinutes() {
        assertTrue(within(1, 50))
        assertFalse(within(1, 70))
        assertTrue(within(3, 90))
        assertFalse(within(3, 190))
        assertTrue(within(5, 290))
        assertFalse(within(5, 310))
    }

    @Test
    fun theImmediateLevelAndAnUnknownLevelHaveNoWindow() {
        assertFalse(within(0, 1))
        assertFalse(within(2, 1))
    }

    @Test
    fun noTimeOfLeavingIsNeverWithin() {
        AppSettingsUtils.lock_safe_time = 5
        assertFalse(AppSettingsUtils.isWithinRefreshWindow(0L))
    }
}
