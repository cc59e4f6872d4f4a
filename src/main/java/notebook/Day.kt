/*
 * Calendar day ordered by year, then month, then day via property getters.
 */
package notebook

data class Day(
    val year: Int,
    val month: Int,
    val day: Int,
) : Comparable<Day> {
    override fun compareTo(other: Day): Int = compareBy(
        YearGetter,
        MonthGetter,
        DayGetter,
    ).compare(this, other)
}
