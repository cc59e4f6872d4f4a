/*
 * Pins DateTimeHelper's day, week, month, year, recent-days and day-count results to local times
 * built by at(). Each range is compared as a pair: midnight of its first day and 23:59:59.999 of
 * its last day. The week test changes the global AppState.firstDayOfWeek, and the @After hook
 * restores the value captured when the test instance was created.
 */
package app.common2

import app.display.AppState
import datetime.Counter
import java.util.Calendar
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The date mapping the calendar, timeline and charts rest on (DateTimeHelper): an entry's time to its
 * day, and the day, week, month and recent-days ranges, around 29 February 2024.
 */
@RunWith(RobolectricTestRunner::class)
class DateMappingRulesTest {
    /**
     * Read when the test instance is built, before any test body runs, so restoreFirstDay undoes
     * whatever a test sets.
     */
    private val firstDay = AppState.firstDayOfWeek

    @After
    fun restoreFirstDay() {
        AppState.firstDayOfWeek = firstDay
    }

    /**
     * Months are passed counting from 1 and shifted to Calendar's count from 0. clear() empties
     * every field first, so nothing from the current time leaks in.
     */
    private fun at(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0, second: Int = 0, ms: Int = 0): Long =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day, hour, minute, second); set(Calendar.MILLISECOND, ms) }.timeInMillis

    /**
     * The inclusive end that every range and dayEndMillis are compared with.
     */
    private fun endOf(year: Int, month: Int, day: Int) = at(year, month, day, 23, 59, 59, 999)

    @Test
    fun anEntryTimeMapsToItsDay() {
        val entry = at(2024, 2, 29, 21, 30, 15)
        // Months count from 1, weekdays from Monday (a Thursday is 4).
        assertEquals(Counter(2024, 2, 29, 4, 21, 30, 15), DateTimeHelper.toDateInfo(Date(entry)))
        // Both truncateToDay and dayStartMillis drop 21:30:15 down to midnight of 29 February.
        // dayEndMillis keeps the same day.
        assertEquals(at(2024, 2, 29), DateTimeHelper.truncateToDay(entry))
        assertEquals(at(2024, 2, 29), DateTimeHelper.dayStartMillis(entry))
        assertEquals(endOf(2024, 2, 29), DateTimeHelper.dayEndMillis(entry))
        // 3 March 2024 is a Sunday, which the Monday-based count gives as 7.
        assertEquals(7, DateTimeHelper.toDateInfo(Date(at(2024, 3, 3, 8))).dayOfWeek)
    }

    @Test
    fun recentDaysCountTodayAndTheDaysBefore() {
        val now = at(2024, 3, 3, 10)
        // Seven days ending 3 March go back six days across 29 February, so they start on 26
        // February, not 25. A count of 1 covers today alone.
        assertEquals(at(2024, 2, 26) to endOf(2024, 3, 3), DateTimeHelper.getRecentDaysRange(7, now))
        assertEquals(at(2024, 3, 3) to endOf(2024, 3, 3), DateTimeHelper.getRecentDaysRange(1, now))
    }

    @Test
    fun theWeekFollowsTheChosenFirstDay() {
        val wednesday = at(2024, 2, 28, 12)
        AppState.firstDayOfWeek = Calendar.MONDAY
        // For Wednesday 28 February, a Monday start gives 26 February to Sunday 3 March. A Sunday
        // start gives 25 February to Saturday 2 March.
        assertEquals(at(2024, 2, 26) to endOf(2024, 3, 3), DateTimeHelper.getWeekRange(wednesday))
        AppState.firstDayOfWeek = Calendar.SUNDAY
        assertEquals(at(2024, 2, 25) to endOf(2024, 3, 2), DateTimeHelper.getWeekRange(wednesday))
    }

    @Test
    fun monthAndYearRangesFollowTheCalendar() {
        assertEquals(at(2024, 2, 1) to endOf(2024, 2, 29), DateTimeHelper.getMonthRange(at(2024, 2, 10, 9)))
        // The leap year's February ends on the 29th, while 2023's ends on the 28th.
        assertEquals(at(2023, 2, 1) to endOf(2023, 2, 28), DateTimeHelper.getMonthRange(at(2023, 2, 10, 9)))
        assertEquals(at(2024, 1, 1) to endOf(2024, 12, 31), DateTimeHelper.getYearRange(at(2024, 7, 1)))
    }

    @Test
    fun daysBetweenCountsCalendarDaysWhateverTheHour() {
        // 23:00 on 28 February to 01:00 on 1 March is two hours apart yet spans two calendar days
        // because of 29 February. Swapping the arguments still gives 2, and two times on the same
        // day give 0.
        assertEquals(2, DateTimeHelper.daysBetween(at(2024, 2, 28, 23), at(2024, 3, 1, 1)))
        assertEquals(2, DateTimeHelper.daysBetween(at(2024, 3, 1, 1), at(2024, 2, 28, 23)))
        assertEquals(0, DateTimeHelper.daysBetween(at(2024, 2, 29, 0, 5), at(2024, 2, 29, 23, 55)))
    }
}
