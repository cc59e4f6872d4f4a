package datetime

/**
 * A moment broken into calendar fields, as DateTimeHelper.toDateInfo gives it: [month] counts
 * from 1, [dayOfWeek] is DateTimeHelper's weekday index.
 */
data class Counter(
    val year: Int,
    val month: Int,
    val day: Int,
    val dayOfWeek: Int,
    val hour: Int,
    val minute: Int,
    val second: Int,
)
