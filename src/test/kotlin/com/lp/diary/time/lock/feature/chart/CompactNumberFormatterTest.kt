/*
 * Checks CompactNumberFormatter.formatCompact under several locales: values are scaled to a unit,
 * rounded to one decimal with a trailing .0 dropped, and smaller values stay as digits.
 */
package com.lp.diary.time.lock.feature.chart

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class CompactNumberFormatterTest {

    /**
     * The third argument is always empty here.
     */
    private fun format(value: Long, language: String, country: String = "") =
        CompactNumberFormatter.formatCompact(value, Locale(language, country), "")

    @Test
    fun roundsToOneDecimalAndPromotesAcrossUnits() {
        // 1.25 rounds up to 1.3; 1,960 gives 2.0, printed 2K; 999,950 gives 1000.0K, which becomes
        // 1M.
        assertEquals("1.3K", format(1_250, "en"))
        assertEquals("2K", format(1_960, "en"))
        assertEquals("1M", format(999_950, "en"))
        assertEquals("1,5 k", format(1_500, "fr"))
    }

    @Test
    fun chineseRuleKeepsItsUnitWithoutPromotion() {
        assertEquals("10K", format(9_999, "zh"))
        assertEquals("1.2W", format(12_000, "zh"))
    }

    @Test
    fun valuesBelowTheSmallestUnitStayDigitsGroupedOnlyWhereTheRuleGroups() {
        assertEquals("1,234", format(1_234, "ja"))
        assertEquals("1.2万", format(12_345, "ja"))
        assertEquals("-5000", format(-5_000, "en"))
        assertEquals("999", format(999, "en"))
    }

    @Test
    fun portugueseUnitsDependOnTheCountry() {
        assertEquals("1,5 mi", format(1_500_000, "pt", "BR"))
        assertEquals("1,5 M", format(1_500_000, "pt", "PT"))
        assertEquals("1.5M", format(1_500_000, "pt"))
    }
}
