/*
 * Builds holiday tables from JSON assembled in the test and checks which ids getHolidayIds returns
 * for given dates and regions. The months list generates a simple lunar calendar. json embeds that
 * calendar, two solar terms and the rules, and rule writes one rule with first year 1912 and CN
 * and TW as its default regions. Each test constructs its own HolidayRuleTable, and the last test
 * expects the constructor to throw IllegalArgumentException.
 */
package com.lp.diary.time.lock.feature.calendar

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/**
 * The calendar's holiday rules: which holiday ids [HolidayRuleTable] gives a date in a region, from
 * a table in the asset's schema (lunar months covering 1900 to 2099, solar terms, rules).
 */
class HolidayRuleTableTest {

    /**
     * Epoch day narrowed to Int, the form in which the JSON's month starts and term days are
     * written.
     */
    private fun epoch(date: LocalDate) = date.toEpochDay().toInt()

    /** Lunar months of 30 and 29 days in turn from 1899-12-01, numbered 1..12; 2024 gets a leap 6th month. */
    private val months: List<IntArray> = buildList {
        // Each row is [start epoch day, 0, month number, leap flag]; the loop runs until a start
        // passes 2100-01-31, so the rows reach past maxYear 2099.
        var start = epoch(LocalDate.of(1899, 12, 1))
        var month = 1
        var leapAdded = false
        while (start <= epoch(LocalDate.of(2100, 1, 31))) {
            add(intArrayOf(start, 0, month, 0))
            // Lengths alternate by row count: after the first add size is 1, so that month gets 30
            // days, the next 29, and so on; a leap row counts too.
            start += if (size % 2 == 0) 29 else 30
            // The leap row follows the first 6th month whose next start falls in 2024, and
            // leapAdded allows only one; month still advances to 7 afterwards.
            if (month == 6 && !leapAdded && LocalDate.ofEpochDay(start.toLong()).year == 2024) {
                leapAdded = true
                add(intArrayOf(start, 0, 6, 1))
                start += if (size % 2 == 0) 29 else 30
            }
            month = month % 12 + 1
        }
    }

    /**
     * Start of the first row with this month and leap flag beginning in year or later; first
     * throws NoSuchElementException if none matches.
     */
    private fun firstDayOf(month: Int, year: Int, leap: Boolean = false): LocalDate =
        LocalDate.ofEpochDay(months.first { it[2] == month && (it[3] == 1) == leap && LocalDate.ofEpochDay(it[0].toLong()).year >= year }[0].toLong())

    /**
     * Given term index 5 in json and reused by the term test.
     */
    private val qingming = LocalDate.of(2024, 4, 4)

    /**
     * monthRows lets a test pass shortened coverage; each row is written as a JSON array.
     */
    private fun json(rules: String, version: Int = 1, monthRows: List<IntArray> = months) = """
        {"version":$version,"minYear":1900,"maxYear":2099,
         "lunarMonths":[${monthRows.joinToString(",") { it.joinToString(",", "[", "]") }}],
         "solarTerms":[[${epoch(qingming)},5],[${epoch(LocalDate.of(2024, 12, 21))},23]],
         "rules":[$rules]}
    """

    /**
     * extra is spliced in right after firstYear, so it must begin with a comma.
     */
    private fun rule(id: String, kind: String, month: Int, day: Int, priority: Int = 1, regions: String = "\"CN\",\"TW\"", extra: String = "") =
        """{"id":"$id","kind":"$kind","month":$month,"day":$day,"priority":$priority,"regions":[$regions],"firstYear":1912$extra}"""

    private fun HolidayRuleTable.ids(date: LocalDate, region: String = "CN") = getHolidayIds(date.year, date.monthValue, date.dayOfMonth, region)

    @Test
    fun fixedRuleHoldsInItsRegionsOnlyFromItsFirstYear() {
        // TW's own first year 1950 applies only to TW; CN keeps 1912.
        val table = HolidayRuleTable(json(rule("new_year", "fixed", 1, 1, extra = ""","regionFirstYears":{"TW":1950}""")))
        assertEquals(listOf("new_year"), table.ids(LocalDate.of(2024, 1, 1)))
        assertEquals(emptyList<String>(), table.ids(LocalDate.of(2024, 1, 2)))
        // 1911 precedes firstYear 1912.
        assertEquals(emptyList<String>(), table.ids(LocalDate.of(1911, 1, 1)))
        // A region's own first year replaces the rule's.
        assertEquals(emptyList<String>(), table.ids(LocalDate.of(1949, 1, 1), "TW"))
        assertEquals(listOf("new_year"), table.ids(LocalDate.of(1950, 1, 1), "TW"))
    }

    @Test
    fun regionsOutsideTheRuleOrOutsideTheFourAndInvalidDatesGiveNothing() {
        // US is listed in the rule, yet nothing is expected for it, as for HK, which the rule
        // lacks.
        val table = HolidayRuleTable(json(rule("new_year", "fixed", 1, 1, regions = "\"CN\",\"US\"")))
        assertEquals(emptyList<String>(), table.ids(LocalDate.of(2024, 1, 1), "HK"))
        assertEquals(emptyList<String>(), table.ids(LocalDate.of(2024, 1, 1), "US"))
        // February 30 is not a date; 2100 is after maxYear 2099.
        assertEquals(emptyList<String>(), table.getHolidayIds(2023, 2, 30, "CN"))
        assertEquals(emptyList<String>(), table.getHolidayIds(2100, 1, 1, "CN"))
    }

    @Test
    fun lunarRuleMatchesTheLunarDateButNeverInALeapMonth() {
        val table = HolidayRuleTable(json(rule("mid_year", "lunar", 6, 1)))
        assertEquals(listOf("mid_year"), table.ids(firstDayOf(6, 2024)))
        assertEquals(emptyList<String>(), table.ids(firstDayOf(6, 2024, leap = true)))
        assertEquals(emptyList<String>(), table.ids(firstDayOf(6, 2024).plusDays(1)))
    }

    @Test
    fun eveIsTheDayBeforeTheLunarNewYear() {
        // Month and day are 0: the eve takes its date from the lunar new year.
        val table = HolidayRuleTable(json(rule("new_year_eve", "eve", 0, 0)))
        val newYear = firstDayOf(1, 2024)
        assertEquals(listOf("new_year_eve"), table.ids(newYear.minusDays(1)))
        assertEquals(emptyList<String>(), table.ids(newYear))
    }

    @Test
    fun termRuleMatchesOnlyTheDayItsTermStarts() {
        // Month 5 names the solar term index given to qingming.
        val table = HolidayRuleTable(json(rule("qingming", "term", 5, 0)))
        assertEquals(listOf("qingming"), table.ids(qingming))
        assertEquals(emptyList<String>(), table.ids(qingming.plusDays(1)))
    }

    @Test
    fun weekdayRuleIsTheNthSundayOfItsMonth() {
        // Day 2 means the second Sunday: May 2024 starts on a Wednesday, so Sundays fall on the
        // 5th and 12th and only the 12th matches.
        val table = HolidayRuleTable(json(rule("mothers_day", "weekday", 5, 2)))
        assertEquals(listOf("mothers_day"), table.ids(LocalDate.of(2024, 5, 12)))
        assertEquals(emptyList<String>(), table.ids(LocalDate.of(2024, 5, 5)))
        assertEquals(emptyList<String>(), table.ids(LocalDate.of(2024, 5, 13)))
    }

    @Test
    fun holidaysOnOneDayComeInPriorityThenIdOrder() {
        val table = HolidayRuleTable(
            json(listOf(rule("b_day", "fixed", 10, 1, 2), rule("z_day", "fixed", 10, 1, 1), rule("a_day", "fixed", 10, 1, 2)).joinToString(","))
        )
        // z_day has priority 1 and comes first; a_day and b_day share 2 and sort by id.
        assertEquals(listOf("z_day", "a_day", "b_day"), table.ids(LocalDate.of(2024, 10, 1)))
    }

    @Test
    fun anotherSchemaVersionShortCoverageOrUnknownRuleKindIsRefused() {
        assertThrows(IllegalArgumentException::class.java) { HolidayRuleTable(json(rule("x", "fixed", 1, 1), version = 2)) }
        // Dropping 40 rows, over three years of months, ends coverage before 2099.
        assertThrows(IllegalArgumentException::class.java) { HolidayRuleTable(json(rule("x", "fixed", 1, 1), monthRows = months.dropLast(40))) }
        assertThrows(IllegalArgumentException::class.java) { HolidayRuleTable(json(rule("x", "monthly", 1, 1))) }
    }
}
